package org.renvenia;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.HandlerUI;
import unnamed.HandlerUIIFace;

/**
 * MIDlet entry point. The static fields are the state shared by all screens.
 */
public class goText extends MIDlet implements HandlerUIIFace {
	/* statics */
	public static Display display = null;
	public static MainMenu currentScreen;
	public static Utils[] services;
	public static ContactRecord[] contacts;
	public static Storage storage;
	public static Message currentMessage;
	public static boolean firstRun = true;

	public static Group currentAccount;

	HandlerUI handler;

	/**
	 * A non-null display means start-up already ran, so the current screen is re-shown and
	 * initialisation is skipped.
	 */
	public void startPoint() {
		if (display != null) {
			display.setCurrent(display.getCurrent());

			return;
		}

		Utils.loadServices();
		ContactRecord.loadAll();
		storage = new Storage();

		// a new day since the last run ? reset counters of every service
		Calendar lastRun = Calendar.getInstance();
		Calendar currentDate = Calendar.getInstance();
		lastRun.setTime(new Date(storage.getLastRunTime()));
		currentDate.setTime(new Date());

		// Only the day-of-month and month fields are compared, never the year.
		if (lastRun.get(Calendar.DATE) != currentDate.get(Calendar.DATE)) {
			for (int i = 0; i < services.length; i++)
				services[i].resetCounters(true);
		}

		// a new month since the last run ? reset counters of every service
		if (lastRun.get(Calendar.MONTH) != currentDate.get(Calendar.MONTH)) {
			for (int i = 0; i < services.length; i++)
				services[i].resetCounters(false);
		}

		// Saved after the comparisons so the next start compares against this run.
		storage.setLastRunTime((new Date()).getTime());
		currentMessage = null;

		// initialise the serviceList with some services
		// when none is stored yet
		if (services.length == 0) {
			Utils.addService("ALL YesMMS",
					"http://www.sms-gateway.example/cgi-bin/yesmmscgi.pl", "1", "1", "0",
					"1", "128", "5", "1", "", "", "", "", "0");

			Utils.addService("AR Personal",
					"http://www.sms-gateway.example/pub/personal.php", "0", "0", "1",
					"1", "110", "30", "1", "", "", "", "", "0");

            Utils.addService("EMAIL",
                    "http://www.mail-gateway.example/servlet/Mail", "1", "0", "2",
                    "1", "4000", "100", "0", "", "", "", "", "0");

			Utils.addService("ID Mentari",
					"http://www.sms-gateway.example/cgi-bin/id-mentari.pl", "1", "1",
					"0", "1", "120", "10", "1", "", "", "", "", "0");

			Utils.addService("IT 190 SMS",
					"http://www.sms-gateway.example/pub/it-190sms.php", "1", "1", "0",
					"5", "360", "10", "1", "", "", "\u20ac", "4", "0");

			Utils.addService("IT 190 MMS",
					"http://www.sms-gateway.example/pub/it-190mms.php", "0", "0", "1",
					"5", "3600", "20", "1", "\u00a7|\u00b0",
					" | ",
					"\u00e0|\u00e8|\u00e9|\u00ec|\u00f2|\u00f9|\u00c8" + "|\u00c9" + "|\u20ac",
					"2|2|2|2|2|2|2|2|4", "0");

			Utils.addService("IT TIM", "http://www.sms-gateway.example/pub/it-tim.php",
					"1", "1", "0", "2", "138", "5", "1", "", "", "\u20ac",
					"4", "0");

			Utils.addService("TR Avea",
					"http://www.sms-gateway.example/cgi-bin/tr-avea.pl", "1", "1", "0",
					"1", "160", "10", "1", "", "", "", "", "0");
		}

		// Set after initialisation, so only a completed start-up makes later calls skip it.
		display = Display.getDisplay(this);

		// The count advances only once it is above zero. From 10 on, the compactor runs and
		// showing a screen is left to it.
		int rCount = storage.getRunCount();
		if (rCount > 0) {
			++rCount;
			storage.setRunCount(rCount);
			if (rCount >= 10) {
				new StringBuffer().append("Starting RMS cleanup at: ").append(
						rCount).toString();
				DatabaseCompactor cleaner = new DatabaseCompactor(this, this);
				cleaner.start(new ProgressScreen(cleaner,
						"database is being compressed."));
				return;
			}
			showCurrentScreen();
		} else {
			showCurrentScreen();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean arg0) {
		display = null;
		notifyDestroyed();
	}

	/**
	 * An active current service opens the menu and starts a SendTask. No selection or an inactive
	 * service opens the menu with true.
	 */
	public final void showCurrentScreen() {
		if (Utils.currentIndex() != -1) {
			if (services[Utils.currentIndex()].isActive()) {
				currentScreen = new MainMenu(this, false);
				new SendTask(services[Utils.currentIndex()]);
			} else {
				currentScreen = new MainMenu(this, true);
			}
		} else {
			currentScreen = new MainMenu(this, true);
		}
	}

	public void startApp() {
		handler = new HandlerUI(this);
	}

}

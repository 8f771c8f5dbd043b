package org.renvenia;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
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
	public static ServiceRecord[] services;
	public static ContactDb[] contacts;
	public static Storage storage;
	public static Message currentMessage;
	public static boolean isfirstconnection = true;
	public static WorkerThread worker;

	/**
	 * The contact list that the contact forms go back to.
	 */
	Displayable listScreen;

	HandlerUI handler;

	/**
	 * A non-null display means start-up already ran, so the current screen is re-shown and
	 * initialisation is skipped.
	 */
	public void startPoint() {
		// A later startApp, such as after a pause, only re-shows the current screen and skips
		// initialisation.
		if (display != null) {
			display.setCurrent(display.getCurrent());

			return;
		}

		ServiceRecord.reload();
		ContactDb.loadAll();
		storage = new Storage();

		// a new day since the last run ? reset counters of every service
		Calendar lastRun = Calendar.getInstance();
		Calendar currentDate = Calendar.getInstance();
		lastRun.setTime(new Date(storage.getLastRunTime()));
		currentDate.setTime(new Date());

		// Only the day of the month is compared, so the 5th of two different months counts as the
		// same day here. The month check below, which also compares the year, still fires in that
		// case.
		if (lastRun.get(Calendar.DATE) != currentDate.get(Calendar.DATE)) {
			for (int i = 0; i < services.length; i++)
				services[i].resetCounters(true);
		}

		// a new month since the last run ? reset counters of every service
		if (lastRun.get(Calendar.MONTH) != currentDate.get(Calendar.MONTH)
				|| lastRun.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR)) {
			for (int i = 0; i < services.length; i++)
				services[i].resetCounters(false);
		}

		// Saved after the comparisons so the next start compares against this run.
		storage.setLastRunTime((new Date()).getTime());
		currentMessage = null;

		// initialise the serviceList with some services
		// when none is stored yet
		// Default accounts are added only when no account exists.
		if (services.length == 0) {
			ServiceRecord.createRecord("ALL YesMMS",
					"http://www.sms-gateway.example/cgi-bin/yesmmscgi.pl", "1", "1", "0",
					"1", "128", "5", "1", "", "", "", "", "0");

			ServiceRecord.createRecord("AR Personal",
					"http://www.sms-gateway.example/pub/personal.php", "0", "0", "1",
					"1", "110", "30", "1", "", "", "", "", "0");

            ServiceRecord.createRecord("EMAIL",
                    "http://www.mail-gateway.example/servlet/Mail", "1", "0", "2",
                    "1", "4000", "100", "0", "", "", "", "", "0");

			ServiceRecord.createRecord("ID Mentari",
					"http://www.sms-gateway.example/cgi-bin/id-mentari.pl", "1", "1",
					"0", "1", "120", "10", "1", "", "", "", "", "0");

			ServiceRecord.createRecord("IT 190 SMS",
					"http://www.sms-gateway.example/pub/it-190sms.php", "1", "1", "0",
					"5", "360", "10", "1", "", "", "\u20ac", "4", "0");

			ServiceRecord.createRecord("IT 190 MMS",
					"http://www.sms-gateway.example/pub/it-190mms.php", "0", "0", "1",
					"5", "3600", "20", "1", "\u00a7|\u00b0",
					" | ",
					"\u00e0|\u00e8|\u00e9|\u00ec|\u00f2|\u00f9|\u00c8" + "|\u00c9" + "|\u20ac",
					"2|2|2|2|2|2|2|2|4", "0");

			ServiceRecord.createRecord("IT TIM", "http://www.sms-gateway.example/pub/it-tim.php",
					"1", "1", "0", "2", "138", "5", "1", "", "", "\u20ac",
					"4", "0");

			ServiceRecord.createRecord("TR Avea",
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
				DatabaseCompactor cleaner = new DatabaseCompactor(this, this);
				cleaner.setProgressListener(new ProgressListener(cleaner, this,
						"database is being compressed."));
				return;
			}
			showCurrentScreen();
		} else {
			showCurrentScreen();
		}
	}

	public void pauseApp() {
		// do nothing
	}

	public void destroyApp(boolean unconditional) {
		// Cleared so that a fresh startApp performs full initialisation.
		display = null;
		notifyDestroyed();
	}

	/**
	 * An enabled selected account gets MainMenu(false) followed by its AccountMenu. No selection
	 * (-1) or a disabled account gets MainMenu(true).
	 */
	public final void showCurrentScreen() {
		if (ServiceRecord.findDefaultIndex() != -1) {
			if (services[ServiceRecord.findDefaultIndex()].isComplete()) {
				currentScreen = new MainMenu(this, false);
				new AccountMenu(services[ServiceRecord.findDefaultIndex()]);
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

	public static void log(String text) {
		System.out.println(text);
	}
}

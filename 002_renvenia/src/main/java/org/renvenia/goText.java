package org.renvenia;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. The static fields hold the application state shared by all screens.
 */
public class goText extends MIDlet {
    public static Display display = null;
    public static MainMenu currentScreen;
    public static Alerts[] accounts;
    public static ContactStore[] contacts;
    public static PersistentStore stats;
    public static Message currentMessage;
    public static boolean ready = true;
    public static Contact history;

    public void startApp() {
        // A later startApp, such as after a pause, only re-shows the current screen and skips
        // initialisation.
        if (display != null) {
            display.setCurrent(display.getCurrent());
            return;
        }
        Alerts.init();
        ContactStore.init();
        stats = new PersistentStore();
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(new Date(stats.lastTime()));
        c2.setTime(new Date());
        // Calendar field 5 is DAY_OF_MONTH and field 2 is MONTH. Only the day number is compared,
        // so the 5th of two different months counts as the same day here. The month check below
        // still fires in that case.
        if (c1.get(5) != c2.get(5)) {
            for (int i = 0; i < accounts.length; i++) {
                accounts[i].resetCounter(true);
            }
        }
        if (c1.get(2) != c2.get(2)) {
            for (int i = 0; i < accounts.length; i++) {
                accounts[i].resetCounter(false);
            }
        }
        // Saved after the resets, so the next start compares against this run.
        stats.setLastTime(new Date().getTime());
        currentMessage = null;
          // Default accounts are added only when no account exists.
          if (accounts.length == 0) {
           Alerts.addAccount("ALL YesMMS",
                        "http://sms-one.example/send/mobifone.php",
                        "1", "1", "0", "1", "128", "5", "1", "", "",
                        "", "", "0");
        Alerts.addAccount("AR Personal",
                        "http://www.sms-gateway.example/pub/personal.php", "0",
                        "0", "1", "1", "110", "30", "1", "", "", "", "", "0");
        Alerts.addAccount("EMAIL",
                "http://www.mail-relay.example/servlet/Mail",
                "1", "0", "2", "1", "4000", "100", "0", "", "", "", "", "0");
                 Alerts.addAccount("Mobifone",
                        "http://www.sms-gateway.example/cgi-bin/id-mentari.pl",
                        "1", "1", "0", "1", "120", "10", "1", "", "", "", "", "0");
        Alerts.addAccount("IT 190 SMS",
                        "http://www.sms-gateway.example/pub/it-190sms.php", "1", "1", "0",
                        "5", "360", "10", "1", "", "", "\u20ac", "4", "0");
        Alerts.addAccount("Fake sms",
                        "http://www.sms-gateway.example/pub/all-smsglobal.php", "0",
                        "0", "1", "5", "3600", "20", "1", "\u00A7|\u00B0", " | ",
                        "\u00E0|\u00E8|\u00E9|\u00EC|\u00F2|\u00F9|\u00C8|\u00C9|\u20AC",
                        "2|2|2|2|2|2|2|2|4", "0");
        Alerts.addAccount("FREE MJOY", "http://sms-two.example/1.php", "1",
                        "1", "0", "2", "138", "5", "1", "", "", "\u20ac", "4", "0");
        Alerts.addAccount("TR Avea",
                        "http://www.sms-gateway.example/cgi-bin/tr-avea.pl", "1", "1", "0",
                        "1", "160", "10", "1", "", "", "", "", "0");
        }
        display = Display.getDisplay(this);
        int i;
        // The session count only advances once it is already positive. From 10 onward, the cleanup
        // task runs instead of the menu and startApp returns early.
        if ((i = stats.sessions()) > 0) {
            i++;
            stats.setSessions(i);

            if (i >= 10) {
                new StringBuffer().append("Starting RMS cleanup at: ").append(i).toString();
                CleanupTask cleans = new CleanupTask(this, this);
                cleans.attach(new ProgressNotice(cleans, "database is being compressed."));
                return;
            }
        }
        showCurrentScreen();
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
        if (Alerts.selected() != -1) {
            if (accounts[Alerts.selected()].isEnabled()) {
                currentScreen = new MainMenu(this, false);
                new AccountMenu(accounts[Alerts.selected()]);
            } else {
                currentScreen = new MainMenu(this, true);
            }
        } else {
            currentScreen = new MainMenu(this, true);
        }
    }
}

package org.renvenia;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.User;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import gateway.GatewayServer;

/**
 * Starts goText once in MicroEmulator's headless phone, as the README's headless start does, and
 * starts it again on emptied stores for each test.
 */
class Phone {
	static goText midlet;

	static synchronized goText start() throws Exception {
		if (midlet == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"org.renvenia.goText" });
			for (int i = 0; i < 200 && goText.display == null; i++) {
				Thread.sleep(50);
			}
			midlet = (goText) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/** Empties every store and runs the start-up again. */
	static goText fresh() throws Exception {
		start();
		String[] stores = { "_services", "_contacts", "_messages", "_autosaved_message", "_options" };
		for (int i = 0; i < stores.length; i++) {
			RecordHelper.resetStore(stores[i]);
		}
		return restart();
	}

	static goText restart() throws Exception {
		mark();
		goText.display = null;
		midlet.startApp();
		return midlet;
	}

	static Displayable before;

	/** Notes the screen shown before an action, so waitFor looks for a new one. */
	static void mark() {
		before = goText.display == null ? null : goText.display.getCurrent();
	}

	/** Waits until a new screen of the given class is shown, and returns it. */
	static Displayable waitFor(Class type) throws Exception {
		for (int i = 0; i < 200; i++) {
			Displayable d = goText.display.getCurrent();
			if (type.isInstance(d) && d != before) {
				before = d;
				return d;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no " + type.getName() + " shown, but "
				+ goText.display.getCurrent());
	}

	/** Selects the main menu's row and waits for the screen it opens. */
	static Displayable open(String row, Class screen) throws Exception {
		User.select(goText.currentScreen, row);
		return waitFor(screen);
	}

	/** The text of the next alert shown. */
	static String alert() throws Exception {
		return ((Alert) waitFor(Alert.class)).getString();
	}

	static GatewayServer gateway;

	/**
	 * The gateway stand-in on a free port, with one account for the sync, made the MIDlet's HTTP
	 * proxy as the README's start does.
	 */
	static synchronized GatewayServer gateway() throws Exception {
		if (gateway == null) {
			gateway = new GatewayServer(0, "se&cret",
					Arrays.asList(new String[] { "Home=IT TIM:alice:pw1:Alice" }));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(gateway.port()));
		}
		return gateway;
	}
}

package org.renvenia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The account sync of the main menu: asks the web account for its services with the given
 * password and shows the connection on its own screen. Each account block of the answer creates
 * the service, or updates the one of that name, from the config it carries; the user, password
 * and nick it holds are then set by SyncConnectionManager. The screen ends with the number of
 * accounts read.
 */
public final class AccountSync extends SyncConnectionManager implements CommandListener {
	static final String ADDRESS = "http://www.sms-gateway.example/pub/sinc.php";

	private final goText midlet;
	private final Form screen;
	private final StringItem statusItem, inItem, outItem;
	private final Command backCommand;
	private String storedCookie = "";
	private int accounts = 0;

	public AccountSync(goText midlet, String password) {
		super("sincweb=1", ADDRESS, password);
		this.midlet = midlet;
		screen = new Form("Sinkronisasi");
		statusItem = new StringItem("Status: ", "");
		inItem = new StringItem("Diterima: ", "");
		outItem = new StringItem("Dikirim: ", "");
		screen.append(statusItem);
		screen.append(inItem);
		screen.append(outItem);
		backCommand = new Command("Kembali", Command.BACK, 1);
		screen.addCommand(backCommand);
		screen.setCommandListener(this);
	}

	public void run() {
		super.run();
		screen.append(accounts + " akun\n");
		goText.display.setCurrent(screen);
	}

	protected void showScreen() {
		if (!screen.isShown()) {
			goText.display.setCurrent(screen);
		}
	}

	protected void setProgressText(String text, int what) {
		switch (what) {
		case PROGRESS_STATUS:
			statusItem.setText(text);
			break;
		case PROGRESS_BYTEIN:
			inItem.setText(text);
			break;
		case PROGRESS_BYTEOUT:
			outItem.setText(text);
			break;
		}
	}

	protected void setCookieToStore(String cookie) {
		storedCookie = cookie;
	}

	protected String getStoredCookie() {
		return storedCookie;
	}

	protected int checkAnswer(String res, String add, String nam, String user, String pass, String nick) {
		ServiceConfigTask task = new ServiceConfigTask(midlet, nam, add, screen);
		for (int i = 0; i < goText.services.length; i++) {
			if (goText.services[i].getString(0).equals(nam)) {
				task = new ServiceConfigTask(midlet, goText.services[i], screen);
			}
		}
		task.handleResponse(res);
		accounts++;
		return ServiceRecord.containsName(nam) ? 1 : 0;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			goText.display.setCurrent(goText.currentScreen);
		}
	}
}

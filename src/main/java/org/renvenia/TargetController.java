/*
 * Joins the recipients screen to the service it sends through: the service's config (setting 8
 * is the number of recipient fields, setting 12 their kind), the recipient list with the text,
 * the midlet alerts go back over, and the service's text screen. The screen state picks which of
 * the two screens showMenu shows: 1 the text screen, any other value the recipients screen.
 */
package org.renvenia;

import javax.microedition.lcdui.AlertType;

final class TargetController {
	final ServiceRecord config;
	final ContactBook targets = new ContactBook();
	final goText returnScreen;
	private final AccountMenu menu;
	private int screenState = 1;

	TargetController(final ServiceRecord config, final goText returnScreen, final AccountMenu menu) {
		this.config = config;
		this.returnScreen = returnScreen;
		this.menu = menu;
	}

	/**
	 * Sends the text to the listed recipients: the message is stored as sent and the compose
	 * screen hands it to the service's gateway. A message the service cannot take gets a warning.
	 */
	static void send(final TargetController controller) {
		if (!controller.targets.isValid(controller.config)) {
			TextUtil.showAlert("Peringatan", "Teks atau tujuan salah",
					controller.returnScreen, AlertType.WARNING);
			return;
		}
		goText.currentMessage = new Message(controller.targets);
		goText.currentMessage.send();
		new ConversationForm(controller.config, controller.targets);
	}

	/**
	 * The recipients were accepted: back to the text.
	 */
	void confirmTargets() {
		setScreenState(1);
		showMenu();
	}

	void setScreenState(final int state) {
		screenState = state;
	}

	void showMenu() {
		if (screenState == 1) {
			goText.display.setCurrent(menu);
		} else {
			new DestinationForm(this);
		}
	}
}

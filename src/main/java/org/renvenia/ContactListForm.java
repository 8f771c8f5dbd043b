/*
 * Shows the shared contact array as an implicit list, with one icon for groups and another for
 * single contacts, and turns the list's commands into edit, create or erase forms. Each new
 * instance builds the list and makes itself the current screen. After an erase, a fresh instance
 * is built to show the list again. The two New commands appear only while there are fewer than 30
 * entries.
 */
package org.renvenia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public final class ContactListForm extends List implements CommandListener {

	private Command backCommand;
	private Command newGroupCommand;
	private Command newContactCommand;
	private Command eraseCommand;
	private Command modifyCommand;

	public ContactListForm() {
		super("", List.IMPLICIT);
		setTitle("Contacts");
		buildList();
	}

	private void buildList() {
		// Replaces the constructor's plain title with a count, so three entries give "Contacts:
		// 3".
		setTitle("Contacts: " + goText.contacts.length);
		if (goText.contacts.length == 0) {
			setTicker(new Ticker("No contacts. Press NEW to insert a new contact"));
		} else {
			Image iContact = null;
			Image iGroup = null;
			// A failed load leaves that icon null, and the entry is then appended without an
			// image; if only the group image fails, contacts still get theirs.
			try {
				iContact = Image.createImage("/img/contact.png");
				iGroup = Image.createImage("/img/group.png");
			} catch (Exception e) {
			} // icons are optional
			// List position i is array position i, which commandAction relies on when it indexes
			// goText.contacts with getSelectedIndex.
			for (int i = 0; i < goText.contacts.length; i++) {
				if (goText.contacts[i].isGroup())
					append(goText.contacts[i].name, iGroup);
				else
					append(goText.contacts[i].name, iContact);
			}
		}
		newContactCommand = new Command("New contact", Command.SCREEN, 1);
		newGroupCommand = new Command("New group", Command.SCREEN, 2);
		modifyCommand = new Command("Modify", Command.SCREEN, 3);
		eraseCommand = new Command("Erase", Command.SCREEN, 4);
		backCommand = new Command("Back", Command.BACK, 5);
		// At 30 or more entries neither New command is added, while Modify, Erase and Back are
		// always added.
		if (goText.contacts.length < 30) {
			addCommand(newContactCommand);
		}
		if (goText.contacts.length < 30) {
			addCommand(newGroupCommand);
		}
		addCommand(modifyCommand);
		addCommand(eraseCommand);
		addCommand(backCommand);
		setCommandListener(this);
		// Building also displays the list, so callers only need to construct the form.
		goText.display.setCurrent(this);
	}

	public void commandAction(Command c, Displayable d) {
		// Groups open in FormModInsertGroup, single contacts in ContactEditForm.
		if (c == List.SELECT_COMMAND || c == modifyCommand) { // edit
			// getSelectedIndex is -1 when the list is empty, so this guard keeps -1 from being
			// used as an array index.
			if (this.getSelectedIndex() >= 0) {
				if (goText.contacts[this.getSelectedIndex()].isGroup())
					new ListModContacts.FormModInsertGroup(new ContactListController(goText.currentScreen.midlet), goText.contacts[this
							.getSelectedIndex()]);
				else
					new ContactEditForm(new ContactListController(goText.currentScreen.midlet), goText.contacts[this
							.getSelectedIndex()]);
			}
		} else if (c == backCommand) {
			goText.display.setCurrent(goText.currentScreen);
		} else if (c == newContactCommand) {
			new AddContactForm(new ContactListController(goText.currentScreen.midlet));
		} else if (c == newGroupCommand) {
			new ListModContacts.FormModInsertGroup(new ContactListController(goText.currentScreen.midlet));
		} else if (c == eraseCommand) {
			if (this.getSelectedIndex() >= 0) {
				ContactDb.remove(goText.contacts[this.getSelectedIndex()]
						.getRmsId());
				// The new form reads goText.contacts again and makes itself current.
				new ContactListForm();
			}
		}
	}
}

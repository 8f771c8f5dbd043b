/*
 * Shows the shared goText.contacts array as an implicit list, with a group or contact icon on each
 * entry, and handles the commands to edit, add, delete or go back. All building happens in the
 * constructor, which also makes the list the current display, so each new ContactListScreen
 * replaces the one on screen. Edit and delete look up goText.contacts by the selected list
 * position, which relies on entries being appended in array order. Deleting removes the record by
 * its RMS id and then builds a fresh screen.
 */
package org.renvenia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public final class ContactListScreen extends List implements CommandListener {
    private Command newAddressCommand;
    private Command newGroupCommand;
    private Command  editCommand;
    private Command deleteCommand;
    private Command backCommand;

    public ContactListScreen() {
        super("", List.IMPLICIT);
        // Overwritten at once by buildContacts, which adds the count.
        setTitle("Contacts");
        buildContacts();
    }

    private void buildContacts() {
        // With 3 contacts the title reads "Contacts: 3".
        setTitle("Contacts: " + goText.contacts.length);
        if (goText.contacts.length == 0) {
            setTicker(new Ticker("khong tai khoan vui long thiet lap tk"));
        } else {
            Image contactIcon = null;
            Image groupIcon = null;
            // If the first image fails to load, the second is never tried, so both icons stay
            // null.
            try {
                contactIcon = Image.createImage("/img/contact.png");
                groupIcon = Image.createImage("/img/group.png");
            } catch (Exception exception) {
                // missing icons leave the entries without images
            }

            // List position k always holds contacts[k], which commandAction depends on when it
            // indexes the array.
            for (int k = 0; k < goText.contacts.length; k++) {
                if (goText.contacts[k].isGroup()) {
                    append(goText.contacts[k].name, groupIcon);
                } else {
                    append(goText.contacts[k].name, contactIcon);
                }
            }
        }

        newAddressCommand = new Command("Dia chi moi", Command.SCREEN, 1);
        newGroupCommand = new Command("New group", Command.SCREEN, 2);
        editCommand = new Command("Sua", Command.SCREEN, 3);
        deleteCommand = new Command("Xoa", Command.SCREEN, 4);
        backCommand = new Command("Back", Command.BACK, 5);

        // Both add commands are left off once there are 30 or more entries, so commandAction can
        // then only see edit, delete, back and select.
        if (goText.contacts.length < 30) {
            addCommand(newAddressCommand);
        }
        if (goText.contacts.length < 30) {
            addCommand(newGroupCommand);
        }
        addCommand(editCommand);
        addCommand(deleteCommand);
        addCommand(backCommand);
        setCommandListener(this);
        goText.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND || c == editCommand) {
            // getSelectedIndex returns -1 on an empty list, so edit and select do nothing there.
            if (getSelectedIndex() >= 0) {
                if (goText.contacts[getSelectedIndex()].isGroup()) {
                    new ListModContacts.FormModInsertGroup(new ContactListController(goText.currentScreen.midlet), goText.contacts[getSelectedIndex()]);
                } else {
                    new ContactEditForm(new ContactListController(goText.currentScreen.midlet), goText.contacts[getSelectedIndex()]);
                }
            }
        } else if (c == backCommand) {
            goText.display.setCurrent(goText.currentScreen);
        } else if (c == newAddressCommand) {
            new AddContactForm(new ContactListController(goText.currentScreen.midlet));
        } else if (c == newGroupCommand) {
            new ListModContacts.FormModInsertGroup(new ContactListController(goText.currentScreen.midlet));
        } else if (c == deleteCommand) {
            if (getSelectedIndex() >= 0) {
                ContactDb.remove(goText.contacts[getSelectedIndex()].getRmsId());
                // The new screen reads goText.contacts again and makes itself current.
                new ContactListScreen();
            }
        }
    }
}

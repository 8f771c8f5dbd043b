/*
 * Shows the stored contacts as a list and, on selection, adds the chosen contact's phones and/or
 * email to the destination selector reached through the controller, then opens a fresh
 * DestinationForm. Setting 12 decides which of the two are added. Back returns to the
 * DestinationForm that opened the list, with nothing added.
 */
package org.renvenia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public final class ContactList extends List implements CommandListener {
    private Command backCommand;
    private final DestinationForm controller;

    public ContactList(DestinationForm controller) {
        super("Kontak", List.IMPLICIT);
        this.controller = controller;
        buildList();
    }

    private void buildList() {
        // The title count and the rows both come from goText.contacts in the same order, so a row
        // index is an index into that array, which commandAction relies on.
        setTitle("Kontak: " + String.valueOf(goText.contacts.length));
        Image contactIcon = null, groupIcon = null;

        if (goText.contacts.length == 0) {
            setTicker(new Ticker("Tidak ada kontak. Pilih BARU untuk menambah kontak"));
        } else {

            // If an icon fails to load it stays null and rows are appended without an image; the
            // failure is swallowed.
            try {
                contactIcon = Image.createImage("/img/contact.png");
                groupIcon = Image.createImage("/img/group.png");
            } catch (Exception e) {
            }

            for (int i = 0; i < goText.contacts.length; i++) {
                if (goText.contacts[i].isGroup()) {
                    append(goText.contacts[i].name, groupIcon);
                } else {
                    append(goText.contacts[i].name, contactIcon);
                }
            }
        }
        backCommand = new Command("Kembali", Command.BACK, 5);
        addCommand(backCommand);
        setCommandListener(this);
        goText.display.setCurrent(this);

    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            if (getSelectedIndex() >= 0) {
                // Setting 12 picks what is added: 1 or 2 adds every phone of the contact, 0 or 2
                // adds its email, so 2 adds both. The phones field holds several numbers joined by
                // ';', e.g. "081;082" adds two phones.
                if (DestinationForm.getController(controller).config.getInt(12) == 1 || DestinationForm.getController(controller).config.getInt(12) == 2) {
                    ContactDb contact = goText.contacts[getSelectedIndex()];
                    String[] members = TextUtil.split(contact.phones, ";");
                    for (int i = 0; i < members.length; i++) {
                        DestinationForm.getController(controller).targets.addPhone(members[i]);
                    }
                }
                if (DestinationForm.getController(controller).config.getInt(12) == 0 || DestinationForm.getController(controller).config.getInt(12) == 2) {
                    ContactDb contact = goText.contacts[getSelectedIndex()];
                    DestinationForm.getController(controller).targets.addEmail(contact.email);
                }
            }
            // Reached on every select, even when no row is chosen, so the user lands on a new
            // DestinationForm built from the same controller.
            new DestinationForm(DestinationForm.getController(controller));
        } else if (command == backCommand) {
            goText.display.setCurrent(controller);
        }
    }
}

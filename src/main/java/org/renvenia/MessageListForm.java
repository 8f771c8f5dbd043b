/*
 * Lists the messages of one folder, loaded by Message.forMode for the given folder type, and lets
 * the user open one, delete one or go back to the owning menu. Deleting goes through a
 * ConfirmForm, whose answer comes back through onConfirm or onCancel with id 0. A confirmed delete
 * builds a new form, which reloads the folder and shows itself.
 */
package org.renvenia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public final class MessageListForm extends List implements CommandListener, ConfirmListener {
    // screen shown again on Back
    private final AccountMenu owner;
    
    private Command selectCommand;
    private Command eraseCommand;
    private Command backCommand;
    
    /**
     * Filled in buildList, in list order, so a selected index is also an index into this array.
     */
    private Message[] messages;
    private int folderType;

    public MessageListForm(AccountMenu owner, int folderType) {
        super("", List.IMPLICIT);
        this.owner = owner;
        this.folderType = folderType;
        buildList();
    }
    
    private void buildList() {
        messages = Message.forMode(folderType);
        String title = "";
        // Type 1 gives "Saved" and type 2 gives "Sent", as in "Sent 4"; any other type leaves an
        // empty prefix before the count.
        if(folderType == 1) title = "Saved";
        else if(folderType == 2) title = "Sent";
        setTitle(title + " " + Integer.toString(messages.length));
		if(messages.length == 0) setTicker(
			new Ticker("No saved messages"));
		else {
			for(int i = 0; i < messages.length; i++) {
				String txt = messages[i].text();
				// Texts longer than 30 characters are cut to 28 characters plus "..", so the entry
				// is still 30 long; a text of exactly 30 characters is shown whole.
				if(txt.length() > 30) {
					append(txt.substring(0, 28)+"..", null);
				} else {
					append(txt, null);
				}
			}
		}
		selectCommand = new Command("Select", Command.SCREEN, 1);
		eraseCommand = new Command("Erase", Command.SCREEN, 2);
		backCommand = new Command("Back", Command.BACK, 3);
		addCommand(selectCommand);
		addCommand(eraseCommand);
		addCommand(backCommand);
		setCommandListener(this);
		goText.display.setCurrent(this);
	}
	
	public void commandAction(Command c, Displayable d) {
	    // Read once before branching; it is -1 when nothing is selected.
	    final int selected = getSelectedIndex();
		if(c == List.SELECT_COMMAND || c == selectCommand) {
			if(selected >= 0) {
				// The status is changed on a new Message built from the stored one, and that new
				// object is what MessageMenu receives.
				Message message = new Message(messages[selected]);
		        if(message.status() == 2) {
				    message.setStatus(0);
		        }
		        new MessageMenu(owner, this, message);
		    }
		} else if(c == backCommand) {
		    goText.display.setCurrent(owner);
		} else if(c == eraseCommand) {
		    if(selected >= 0) {
		        // The id 0 passed here is the one onConfirm and onCancel check.
		        new ConfirmForm(this, "Are you sure you want to delete the following message?\n" + messages[selected].text(), 0);
		    }
		}
    }
    
    /**
     * Id 0 matches the id passed to ConfirmForm. The selection must not change while the dialog
     * is up. A new form is built, reloading the folder, and shows itself.
     */
    public void onConfirm(int id) {
        if(id == 0) {
            messages[getSelectedIndex()].delete();
            messages = null;
            new MessageListForm(owner, folderType);
        }
    }
    
    /**
     * A cancel just shows this same form again, with the list and selection unchanged.
     */
    public void onCancel(int id) {
        if(id == 0) {
            goText.display.setCurrent(this);
        }
    }

    /**
     * Returns the shared display held in goText rather than one of its own.
     */
    public final Display getDisplay() {
        return goText.display;
    }
}

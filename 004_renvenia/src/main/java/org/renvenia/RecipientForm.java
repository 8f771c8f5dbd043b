package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Form with one text field per recipient. The stored setting read by getInt(12) picks the layout:
 * 0 gives email fields, 1 gives phone fields, and 2 gives one phone field followed by one email
 * field.
 */
final class RecipientForm extends Form implements CommandListener, ItemStateListener {
    private final AppState owner;

    private Command resetCommand;
    private Command textBackCommand;
    private Command contactsCommand;
    private Command sendCommand;

    private TextField[] recipientFields;

    public RecipientForm(AppState owner) {
        super("Recipients");
        this.owner = owner;
        buildForm();
    }

	private void buildForm() {
		// The stored count sizes the field array. Layout 2 always fills slots 0 and 1, so it needs
		// a count of at least two.
		int rCount = owner.getStorage().getInt(8);
		recipientFields = new TextField[rCount];
		final int type = owner.getStorage().getInt(12);
		String title = "Recipients";
		switch(type) {
		case 0:
			for(int i = 0; i < recipientFields.length; i++) {
				try {
					// If the stored recipient list is shorter than the field count, or a stored
					// value is too long or rejected by the field constraint, the TextField cannot
					// be built. The field then starts empty.
					recipientFields[i] = new TextField(title+" "+(i+1), owner.getContactBook().getRecipients()[i], 50, TextField.EMAILADDR);
				} catch (Exception e) {
					recipientFields[i] = new TextField(title+" "+(i+1), "", 50, TextField.EMAILADDR);
				}
				append(recipientFields[i]);
			}
			break;
		case 1:
			for(int i = 0; i < recipientFields.length; i++) {
				try {
					recipientFields[i] = new TextField(title+" "+(i+1), owner.getContactBook().getRecipients()[i], 20, TextField.PHONENUMBER);
				} catch (Exception e) {
					recipientFields[i] = new TextField(title+" "+(i+1), "", 20, TextField.PHONENUMBER);
				}				
				append(recipientFields[i]);
			}
			break;
		case 2:
			String[] fieldNames = { "Recipients", "Recipients (Email :)" };
			int[][] fieldParams = {
				{ TextField.PHONENUMBER, 13 },
				{ TextField.EMAILADDR  , 50 } };
			// a missing stored recipient shifts the following ones back by one
			int baseIndex = 0;
			for (int i=  0; i < fieldParams.length; i++) {
				try {
					// For example, if stored entry 0 is rejected by the phone field, baseIndex
					// becomes 1 and the email field reads entry 0 instead of entry 1.
					recipientFields[i] = new TextField(fieldNames[i]+" "+(i+1), owner.getContactBook().getRecipients()[i-baseIndex], fieldParams[i][1], fieldParams[i][0]);
				} catch (Exception e) {
					recipientFields[i] = new TextField(fieldNames[i]+" "+(i+1), "", fieldParams[i][1], fieldParams[i][0]);
					baseIndex++;
				}
				append(recipientFields[i]);
			}
			break;
		}
		// Priorities order the menu: Send 1, Text/Back 2, Reset 3, Contacts 4.
		sendCommand = new Command("Send", Command.SCREEN, 1);
		textBackCommand = new Command("Text/Back", Command.BACK, 2);
		resetCommand = new Command("Reset", Command.SCREEN, 3);
        contactsCommand = new Command("Contacts", Command.SCREEN, 4);
        addCommand(sendCommand);
		addCommand(textBackCommand);
		addCommand(resetCommand);
        addCommand(contactsCommand);
        setCommandListener(this);
		setItemStateListener(this);
		goText.display.setCurrent(this);
	}

	/**
	 * In layout 2 the phone and email fields exclude each other. Editing one clears the other, so
	 * at most one address kind is filled in.
	 */
	public void itemStateChanged(Item item) {
		final int protocol = owner.getStorage().getInt(12);
		if(protocol == 2) {
			if(((TextField)item).equals(recipientFields[0])) recipientFields[1].setString("");
			else if(((TextField)item).equals(recipientFields[1])) recipientFields[0].setString("");
		}
	}

	/**
	 * The phone slot gets the country prefix and an address lookup. The email slot only gets a
	 * recipient lookup.
	 */
	private int countInvalidPair() {
	    int result = 0;
	    result += normalizeAndCountInvalid(0, 1);
	    result += clearUnknownRecipients(1, 2);
	    return result;
	}

	private int countInvalidAll() {
	    return normalizeAndCountInvalid(0, recipientFields.length);
	}

	/**
	 * Non-empty fields without a leading "+" or "00" get the country prefix, written back into the
	 * field. With prefix "+44", "7700" becomes "+447700". An entry the contact book cannot find is
	 * cleared and counted. Empty fields are skipped and not counted.
	 */
	private int normalizeAndCountInvalid(int start, int end) {
	    int result = 0;
	    for(int i = start; i < end; i++) {
	        if(recipientFields[i].getString().length() > 0) {
	            if (recipientFields[i].getString().compareTo("") != 0 && !recipientFields[i].getString().startsWith("+") && !recipientFields[i].getString().startsWith("00")) {
	                recipientFields[i].setString(goText.storage.getCountryPrefix() + recipientFields[i].getString());
	            }
	            if(owner.getContactBook().findAddress(recipientFields[i].getString()) < 0) {
	                recipientFields[i].setString("");
	                result++;
	            }
	        }
	    }
	    return result;
	}

	private int countNotInContacts() {
	    return clearUnknownRecipients(0, recipientFields.length);
	}

	/**
	 * Same check without prefixing: unknown non-empty entries are cleared and counted.
	 */
	private int clearUnknownRecipients(int start, int end) {
	    int result = 0;
	    for(int i = start; i < end; i++) {
	        if(recipientFields[i].getString().length() > 0) {
	            if(owner.getContactBook().findRecipient(recipientFields[i].getString()) < 0) {
	                recipientFields[i].setString("");
	                result++;
	            }
	        }
	    }
	    return result;
	}

	/**
	 * Send, Text/Back and Contacts all run the same validation. It clears bad entries before the
	 * warning is shown, so the user sees which ones were dropped.
	 */
	public void commandAction(Command c, Displayable d) {
        if(c == resetCommand) {
            for(int i = 0; i < recipientFields.length; i++) {
				recipientFields[i].setString("");
			}
        } else if(c == sendCommand) {
            // The contact book is reloaded before validation so lookups match the current stored
            // contacts.
            owner.getContactBook().reload();
            final int type = owner.getStorage().getInt(12);
            int invalid = 0;
            switch(type) {
            case 0:
                invalid = countNotInContacts();
                break;
            case 1:
                invalid += countInvalidAll();
                break;
            case 2:
                invalid = countInvalidPair();
                break;
            }
            if (invalid > 0) {
                Utils.showAlert("Warning", "Wrong recipient", AlertType.WARNING);
            } else {
		        // Recipients can pass the per-field check and still be refused by the contact
		        // book's overall check against storage.
		        if(false == owner.getContactBook().isValid(owner.getStorage())) {
		            Utils.showAlert("Warning", "Text or Address typed wrong!", AlertType.WARNING);
		            return;
		        }
                goText.currentMessage = new Message(owner.getContactBook());
                goText.currentMessage.send();
                new ComposeScreen(owner.getStorage(), owner.getContactBook());
            }
		} else if(c == textBackCommand) {
            owner.getContactBook().reload();
            final int type = owner.getStorage().getInt(12);
            int invalid = 0;
            switch(type) {
            case 0:
                invalid = countNotInContacts();
                break;
            case 1:
                invalid += countInvalidAll();
                break;
            case 2:
                invalid = countInvalidPair();
                break;
            }
            if (invalid > 0) {
                Utils.showAlert("Warning", "Wrong recipient", AlertType.WARNING);
            } else {
				owner.setScreenState(1);
			}
			// The menu is shown whether or not validation passed. Only the screen state change
			// depends on it.
			owner.showMenu();
        } else if(c == contactsCommand) {
            owner.getContactBook().reload();
            final int type = owner.getStorage().getInt(12);
            int invalid = 0;
            switch(type) {
            case 0:
                invalid = countNotInContacts();
                break;
            case 1:
                invalid += countInvalidAll();
                break;
            case 2:
                invalid = countInvalidPair();
                break;
            }
            if (invalid > 0) {
                Utils.showAlert("Warning", "Name already in use(" + invalid + ").", AlertType.WARNING);
            } else {
                new ContactPicker(this);
            }
	    }
    }
}

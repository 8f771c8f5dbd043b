/*
 * Builds a form of recipient fields. Config value 8 sets the number of slots and config value 12
 * sets their kind: 0 gives address fields, 1 gives phone fields, and 2 gives exactly one phone
 * field and one address field. Fields are prefilled from controller.targets.getTargets(). The
 * send, text/back and address commands each call targets.buildList(), then pass every non-empty
 * field to addPhone or addEmail, clearing and counting each one that is rejected. Only when
 * nothing is rejected does send create and send goText.currentMessage and open a ConversationForm,
 * text/back set screen state 1, and address open a ContactList; text/back shows the controller
 * menu in every case.
 */
package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

final class RecipientForm extends Form implements CommandListener, ItemStateListener {
    private final TargetController controller;
    private TextField[] recipients;

    private Command sendCommand;
    private Command resetCommand;
    private Command addressCommand;
    private Command textBackCommand;

    public RecipientForm(TargetController controller) {
        super("Nguoi nhan ");
        this.controller = controller;
        buildForm();
    }

    private void buildForm() {
        String[] texts;

        // Mode 2 fills only indexes 0 and 1, so it needs config value 8 to be at least 2. The
        // other slots stay null.
        recipients = new TextField[controller.config.getInt(8)];

        switch (controller.config.getInt(12)) {
            case 0:
                for (int i = 0; i < recipients.length; i++) {
                    try {
                        // The stored recipient at the same index fills the field. Any exception,
                        // such as having fewer stored recipients than fields, falls back to an
                        // empty field.
                        recipients[i] = new TextField("Nguoi nhan " + (i + 1), controller.targets.getTargets()[i], 50, TextField.EMAILADDR);
                    } catch (Exception e) {
                        recipients[i] = new TextField("Nguoi nhan " + (i + 1), "", 50, TextField.EMAILADDR);
                    }
                    append(recipients[i]);
                }
                break;
            case 1:
                for (int i = 0; i < recipients.length; i++) {
                    try {
                        // Phone fields hold up to 20 characters, while address fields in mode 0
                        // hold 50.
                        recipients[i] = new TextField("Nguoi nhan " + (i + 1), controller.targets.getTargets()[i], 20, TextField.PHONENUMBER);
                    } catch (Exception e) {
                        recipients[i] = new TextField("Nguoi nhan " + (i + 1), "", 20, TextField.PHONENUMBER);
                    }
                    append(recipients[i]);
                }
                break;
            case 2:
                // a missing stored recipient shifts the following ones back by one
                // k counts fields that got no stored recipient, so later fields read the next
                // unused recipient. If the phone field fails, the email field reads
                // getTargets()[0].
                int k = 0;
                // Each row gives the field constraint and then its maximum size: 13 characters for
                // the phone field and 50 for the address field.
                int[][] mappings = {
                        {TextField.PHONENUMBER, 13}, {TextField.EMAILADDR, 50}
                };
                texts = new String[]{
                        "Nguoi nhan ",
                        "Nguoi Nhan (Email :)",
                };
                for (int i = 0; i < mappings.length; i++) {
                    try {
                        // With a single stored target, field 0 takes it and field 1 reads index 1,
                        // fails and stays empty.
                        recipients[i] = new TextField(texts[i] + " " + (i + 1), controller.targets.getTargets()[i - k], mappings[i][1], mappings[i][0]);
                    } catch (Exception e) {
                        recipients[i] = new TextField(texts[i] + " " + (i + 1), "", mappings[i][1], mappings[i][0]);
                        k++;
                    }
                    append(recipients[i]);
                }
                break;
        }
        sendCommand = new Command("Gui", Command.SCREEN, 1);
        textBackCommand = new Command("Text/Back", Command.BACK, 2);
        resetCommand = new Command("Reset", Command.SCREEN, 3);
        addressCommand = new Command("DiaChi", Command.SCREEN, 4);
        addCommand(sendCommand);
        addCommand(textBackCommand);
        addCommand(resetCommand);
        addCommand(addressCommand);
        setCommandListener(this);
        setItemStateListener(this);
        goText.display.setCurrent(this);
    }

    public final void itemStateChanged(Item item) {
        // In mode 2 only one of the two fields keeps text: typing into one clears the other. Under
        // MIDP, setString from the application does not call this listener again.
        if (controller.config.getInt(12) == 2) {

            if (item.equals(recipients[0])) {
                recipients[1].setString("");
            } else if (item.equals(recipients[1])) {
                recipients[0].setString("");
            }

        }
    }

    /**
     * Mode 2 check: field 0 is checked as a number and field 1 as an address. Returns the total
     * number of rejected fields.
     */
    private int validateMixedTargets() {
        int errors = 0;
        errors += normalizePhoneRange(0, 1);
        errors += validateEmailRange(1, 2);
        return errors;
    }

    private int validatePhoneTargets() {
        // Covers every slot. Modes 0 and 1 fill all of them, so none is null here.
        return normalizePhoneRange(0, recipients.length);
    }

    /**
     * A non-empty field that starts with neither "+" nor "00" gets the country code prefixed
     * before addPhone checks it. The prefix stays in the field even when the number passes. A
     * negative result clears the field and counts one error.
     */
    private int normalizePhoneRange(int from, int to) {
        int errors = 0;
        for (int i = from; i < to; i++) {
            if (recipients[i].getString().length() > 0) {
                if ((recipients[i].getString().compareTo("") != 0) && (!recipients[i].getString().startsWith("+")) && (!recipients[i].getString().startsWith("00"))) {
                    // The maximum size is widened before the prefix is added, because setString
                    // rejects text longer than the maximum. For example, a 3-character prefix on
                    // 12 digits in a 20-character field gives max(20, 15) = 20, while 19 digits
                    // give 22.
                    recipients[i].setMaxSize(Math.max(recipients[i].getMaxSize(), recipients[i].size() + goText.storage.getCountryPrefix().length()));
                    recipients[i].setString(goText.storage.getCountryPrefix() + recipients[i].getString());
                }
                // Only the sign of addPhone's result is used. A negative value means the number
                // was rejected.
                if (controller.targets.addPhone(recipients[i].getString()) < 0) {
                    recipients[i].setString("");
                    errors++;
                }
            }
        }
        return errors;
    }

    private int validateEmailTargets() {
        return validateEmailRange(0, recipients.length);
    }

    /**
     * Like normalizePhoneRange, but uses addEmail and adds no prefix. Empty fields are skipped and
     * never count as errors.
     */
    private int validateEmailRange(int from, int to) {
        int errors = 0;
        for (int i = from; i < to; i++) {
            if (recipients[i].getString().length() > 0) {
                if (controller.targets.addEmail(recipients[i].getString()) < 0) {
                    recipients[i].setString("");
                    errors++;
                }
            }
        }
        return errors;
    }

    public final void commandAction(Command c, Displayable d) {
        // Stays 0 for reset and for a config value 12 outside 0 to 2, which then skips validation.
        int error = 0;
        if (c == resetCommand) {
            for (int i = 0; i < recipients.length; i++) {
                // mode 2 builds only the first two of the slots
                if (recipients[i] != null) recipients[i].setString("");
            }
        } else if (c == sendCommand) {
            // buildList runs before validation in every branch, because validation adds the
            // accepted fields to controller.targets.
            controller.targets.buildList();
            switch (controller.config.getInt(12)) {
                default:
                    break;
                case 0:
                    error = validateEmailTargets();
                    break;
                case 1:
                    error = validatePhoneTargets();
                    break;
                case 2:
                    error = validateMixedTargets();
                    break;
            }
            if (error > 0) {
                TextUtil.showAlert("CanhBao", "Sai nguoi nhan", AlertType.WARNING);
            } else {
                // The overall isValid check on the targets runs only after every field has passed.
                if (!controller.targets.isValid(controller.config)) {
                    TextUtil.showAlert("CanhBao", "van ban cua dia chi da go sai !", AlertType.WARNING);
                } else {
                    // The message is built from the targets just filled by validation, and it is
                    // sent before the conversation form opens.
                    goText.currentMessage = new Message(controller.targets);
                    goText.currentMessage.send();
                    new ConversationForm(controller.config, controller.targets);
                }
            }
        } else if (c == textBackCommand) {
            controller.targets.buildList();
            switch (controller.config.getInt(12)) {
                default:
                    break;
                case 0:
                    error = validateEmailTargets();
                    break;
                case 1:
                    error = validatePhoneTargets();
                    break;
                case 2:
                    error = validateMixedTargets();
                    break;
            }
            if (error > 0) {
                TextUtil.showAlert("CanhBao", "Sai nguoi nhan", AlertType.WARNING);
            } else {
                controller.setScreenState(1);
            }
            // The menu is shown even after a warning. Screen state 1 is set only when no field was
            // rejected.
            controller.showMenu();
        } else if (c == addressCommand) {
            controller.targets.buildList();
            switch (controller.config.getInt(12)) {
                default:
                    break;
                case 0:
                    error = validateEmailTargets();
                    break;
                case 1:
                    error = validatePhoneTargets();
                    break;
                case 2:
                    error = validateMixedTargets();
                    break;
            }
            if (error > 0) {
                // The alert shows the count of rejected fields in brackets, for example "(2).".
                TextUtil.showAlert("CanhBao", "Name da duoc su dung" + "(" + error + ").", AlertType.WARNING);
            } else {
                // The destination form is built on the same controller, so it shares the targets
                // that were just validated.
                new ContactList(new DestinationForm(controller));
            }
        }
    }
}

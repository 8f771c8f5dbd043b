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
 * Form with one text field per recipient. Config value 12 picks the field kinds: 0 gives email
 * fields, 1 gives phone fields, and 2 gives one phone field and one email field.
 */
final class RecipientForm extends Form implements CommandListener, ItemStateListener {
    private final Settings settings;
    private TextField[] recipients;

    private Command sendCommand;
    private Command resetCommand;
    private Command addressCommand;
    private Command textBackCommand;

    public RecipientForm(Settings settings) {
        super("Nguoi nhan ");
        this.settings = settings;
        buildForm();
    }

    private void buildForm() {
        String[] texts;

        // Config value 8 sets how many slots the array has. Mode 2 fills only slots 0 and 1
        // whatever this count is.
        recipients = new TextField[Settings.configOf(settings).value(8)];

        switch (Settings.configOf(settings).value(12)) {
            case 0:
                for (int i = 0; i < recipients.length; i++) {
                    try {
                        // The stored name at the same index fills the field. Any exception, such
                        // as having fewer stored names than fields, falls back to an empty field.
                        recipients[i] = new TextField("Nguoi nhan " + (i + 1), Settings.contactStore(settings).names()[i], 50, TextField.EMAILADDR);
                    } catch (Exception e) {
                        recipients[i] = new TextField("Nguoi nhan " + (i + 1), "", 50, TextField.EMAILADDR);
                    }
                    append(recipients[i]);
                }
                break;
            case 1:
                for (int i = 0; i < recipients.length; i++) {
                    try {
                        recipients[i] = new TextField("Nguoi nhan " + (i + 1), Settings.contactStore(settings).names()[i], 20, TextField.PHONENUMBER);
                    } catch (Exception e) {
                        recipients[i] = new TextField("Nguoi nhan " + (i + 1), "", 20, TextField.PHONENUMBER);
                    }
                    append(recipients[i]);
                }
                break;
            case 2:
                // k counts fields that got no stored name, so later fields read the next unused
                // name. If the phone field fails, the email field reads names()[0].
                int k = 0;
                int[][] mappings = {
                        {TextField.PHONENUMBER, 13}, {TextField.EMAILADDR, 50}
                };
                texts = new String[]{
                        "Nguoi nhan ",
                        "Nguoi Nhan (Email :)",
                };
                // Loops over the two mappings rather than recipients.length, so only fields 0 and
                // 1 are built.
                for (int i = 0; i < mappings.length; i++) {
                    try {
                        recipients[i] = new TextField(texts[i] + " " + (i + 1), Settings.contactStore(settings).names()[i - k], mappings[i][1], mappings[i][0]);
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

    /**
     * In mode 2 the phone and email fields exclude each other: editing one clears the other.
     */
    public final void itemStateChanged(Item item) {
        if (Settings.configOf(settings).value(12) == 2) {

            if (((TextField) item).equals(recipients[0])) {
                recipients[1].setString("");
            } else if (((TextField) item).equals(recipients[1])) {
                recipients[0].setString("");
            }

        }
    }

    /**
     * Mode 2 check: field 0 is checked as a number and field 1 as a name. Returns the total number
     * of rejected fields.
     */
    private int validatePair() {
        int errors = 0;
        errors += validateRange(0, 1);
        errors += checkRange(1, 2);
        return errors;
    }

    private int validateAll() {
        return validateRange(0, recipients.length);
    }

    /**
     * A non-empty field that starts with neither "+" nor "00" gets the country code prefixed
     * before checkNumber runs. The prefix stays in the field even when the number passes. A
     * negative result clears the field and counts one error.
     */
    private int validateRange(int from, int to) {
        int errors = 0;
        for (int i = from; i < to; i++) {
            if (recipients[i].getString().length() > 0) {
                if ((recipients[i].getString().compareTo("") != 0) && (!recipients[i].getString().startsWith("+")) && (!recipients[i].getString().startsWith("00"))) {
                    recipients[i].setString(goText.stats.countryCode() + recipients[i].getString());
                }
                if (Settings.contactStore(settings).checkNumber(recipients[i].getString()) < 0) {
                    recipients[i].setString("");
                    errors++;
                }
            }
        }
        return errors;
    }

    private int checkAll() {
        return checkRange(0, recipients.length);
    }

    /**
     * Like validateRange, but uses checkName and adds no prefix. Empty fields are skipped and
     * never count as errors.
     */
    private int checkRange(int from, int to) {
        int errors = 0;
        for (int i = from; i < to; i++) {
            if (recipients[i].getString().length() > 0) {
                if (Settings.contactStore(settings).checkName(recipients[i].getString()) < 0) {
                    recipients[i].setString("");
                    errors++;
                }
            }
        }
        return errors;
    }

    public final void commandAction(Command c, Displayable d) {
        int error = 0;
        if (c == resetCommand) {
            for (int i = 0; i < recipients.length; i++) {
                recipients[i].setString("");
            }
        } else if (c == sendCommand) {
            Settings.contactStore(settings).load();
            switch (Settings.configOf(settings).value(12)) {
                default:
                    break;
                case 0:
                    error = checkAll();
                    break;
                case 1:
                    error = validateAll();
                    break;
                case 2:
                    error = validatePair();
                    break;
            }
            // Any rejected field blocks sending. By now the rejected fields have already been
            // blanked.
            if (error > 0) {
                Alerts.show("CanhBao", "Sai nguoi nhan", AlertType.WARNING);
            } else {
                if (!Settings.contactStore(settings).acceptsText(Settings.configOf(settings))) {
                    Alerts.show("CanhBao", "van ban cua dia chi da go sai !", AlertType.WARNING);
                } else {
                    goText.currentMessage = new Message(Settings.contactStore(settings));
                    goText.currentMessage.send();
                    new ConversationForm(Settings.configOf(settings), Settings.contactStore(settings));
                }
            }
        } else if (c == textBackCommand) {
            Settings.contactStore(settings).load();
            switch (Settings.configOf(settings).value(12)) {
                default:
                    break;
                case 0:
                    error = checkAll();
                    break;
                case 1:
                    error = validateAll();
                    break;
                case 2:
                    error = validatePair();
                    break;
            }
            if (error > 0) {
                Alerts.show("CanhBao", "Sai nguoi nhan", AlertType.WARNING);
            } else {
                // Switches mode only when every field passed.
                Settings.setMode(settings, 1);
            }
            // Runs whether or not validation passed.
            Settings.reload(settings);
        } else if (c == addressCommand) {
            Settings.contactStore(settings).load();
            switch (Settings.configOf(settings).value(12)) {
                default:
                    break;
                case 0:
                    error = checkAll();
                    break;
                case 1:
                    error = validateAll();
                    break;
                case 2:
                    error = validatePair();
                    break;
            }
            if (error > 0) {
                // The alert shows how many fields were rejected.
                Alerts.show("CanhBao", "Name da duoc su dung" + "(" + error + ").", AlertType.WARNING);
            } else {
                new ResultScreen(this);
            }
        }
    }
}

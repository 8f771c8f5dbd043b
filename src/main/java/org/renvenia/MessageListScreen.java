/*
 * Lists the stored messages of one mode, loaded through Message.forMode, and lets the user open,
 * delete or leave them. Opening passes a copy of the selected message to MessageMenu. Deleting
 * first asks through ConfirmForm with alert type 0, which reports back through onConfirm or
 * onCancel. After a confirmed delete, a new instance with the same parent and mode reloads the
 * messages and becomes current.
 */
package org.renvenia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public final class MessageListScreen extends List implements CommandListener, ConfirmListener{
    private Command selectCommand;
    private Command deleteCommand;
    private Command backCommand;
    private int mode;
    private Message[] messages;
    private final AccountMenu parent;

    public MessageListScreen(AccountMenu parent, int mode) {
        super("", List.IMPLICIT);
        this.parent = parent;
        this.mode = mode;
        buildList();
    }

    private void buildList() {
        messages = Message.forMode(mode);
        String s = "";
        // Mode 1 gives the "Luu" prefix and mode 2 gives "Gui". Any other mode gets an empty
        // prefix, so 5 messages give the title " 5".
        if(mode == 1){
           s = "Luu" ;
        } else if(mode == 2) {
            s = "Gui";
        }
        setTitle(s + " " + messages.length);
        if (messages.length == 0) {
            setTicker(new Ticker("khong luu tin nhan"));
        } else {
            for (int i = 0; i < messages.length; i++) {
                String s1 = messages[i].text();
                // A 35-character text shows its first 28 characters plus "..", which is 30 in all.
                // A text of exactly 30 characters is shown whole.
                if (s1.length() > 30) {
                    append(s1.substring(0, 28) + "..", null);
                } else {
                    append(s1, null);
                }
            }
        }
        selectCommand = new Command("Chon", Command.SCREEN, 1);
        deleteCommand = new Command("Xoa", Command.SCREEN, 2);
        backCommand = new Command("Lui", Command.BACK, 3);

        addCommand(selectCommand);
        addCommand(deleteCommand);
        addCommand(backCommand);

        setCommandListener(this);
        goText.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // Read once, before the branch. It is -1 when the list is empty, which blocks select and
        // delete.
        int index = getSelectedIndex();
        if (c == List.SELECT_COMMAND || c == selectCommand) {
            if (index >= 0) {
                // Works on a copy of the selected message. Status 2 is set back to 0 before the
                // copy is passed to MessageMenu.
                Message message = new Message(messages[index]);
                if (message.status() == 2) {
                    message.setStatus(0);
                }
                new MessageMenu(this.parent, this, message);
            }
        } else if (c == backCommand) {
            goText.display.setCurrent(this.parent);
        } else if (c == deleteCommand) {
            if (index >= 0) {
                new ConfirmForm(this, "ban co chac muon xoa message?\n" + messages[index].text(), 0);
            }
        }
    }

    public final void onConfirm(int ackType) {
        if (ackType == 0) {
            // Uses the current selection, so it must still point at the message named in the
            // confirm text.
            messages[getSelectedIndex()].delete();
            messages = null;
            // The old array is dropped. The new instance calls forMode again and makes itself
            // current.
            new MessageListScreen(this.parent, this.mode);
        }
    }

    public final void onCancel(int alertType) {
        if (alertType == 0) {
            // Only cancels of type 0, the type this screen asks with, bring the list back.
            goText.display.setCurrent(this);
        }
    }

    public final Display getDisplay() {
        return goText.display;
    }
}

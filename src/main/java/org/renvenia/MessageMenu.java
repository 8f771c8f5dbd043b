package org.renvenia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The actions on a stored message: open it in the service's screen, to edit it or send it again,
 * or delete it after a yes/no question that the message list answers. Back returns to the list.
 */
final class MessageMenu extends List implements CommandListener {
    private final AccountMenu menu;
    private final ConfirmListener list;
    private final Message message;
    private Command backCommand;

    public MessageMenu(AccountMenu menu, ConfirmListener list, Message message) {
        super("Tin nhan", List.IMPLICIT);
        this.menu = menu;
        this.list = list;
        this.message = message;
        append("Mo", null);
        append("Xoa", null);
        backCommand = new Command("Lui", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
        goText.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            switch (getSelectedIndex()) {
                case 0:
                    menu.open(message);
                    break;
                case 1:
                    new ConfirmForm(list, "ban co chac muon xoa message?\n" + message.text(), 0);
                    break;
            }
        } else if (c == backCommand) {
            list.onCancel(0);
        }
    }
}

package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The screen of one service: the text of the message is written here, and its commands lead to
 * the recipients, the sending, saving, the saved and sent messages, and back to the main menu.
 * Every command first hands the text to the recipient list the service's controller keeps.
 */
public final class AccountMenu extends TextBox implements CommandListener {
    final TargetController controller;

    private Command sendCommand;
    private Command targetsCommand;
    private Command saveCommand;
    private Command savedCommand;
    private Command sentCommand;
    private Command backCommand;

    public AccountMenu(ServiceRecord service) {
        super(service.getString(0), "", service.getAvailableLength(), TextField.ANY);
        controller = new TargetController(service, goText.currentScreen.midlet, this);
        sendCommand = new Command("Gui", Command.SCREEN, 1);
        targetsCommand = new Command("Nguoi nhan", Command.SCREEN, 2);
        saveCommand = new Command("Luu", Command.SCREEN, 3);
        savedCommand = new Command("Tin da luu", Command.SCREEN, 4);
        sentCommand = new Command("Tin da gui", Command.SCREEN, 5);
        backCommand = new Command("Lui", Command.BACK, 6);
        addCommand(sendCommand);
        addCommand(targetsCommand);
        addCommand(saveCommand);
        addCommand(savedCommand);
        addCommand(sentCommand);
        addCommand(backCommand);
        setCommandListener(this);
        goText.display.setCurrent(this);
    }

    /**
     * Makes a stored message this service's message again, to be edited or sent once more.
     */
    public final void open(Message message) {
        String text = message.text();
        setString(text.length() > getMaxSize() ? text.substring(0, getMaxSize()) : text);
        controller.targets.buildList();
        String[] targets = message.targets();
        for (int i = 0; i < targets.length; i++) {
            if (controller.targets.addPhone(targets[i]) < 0) {
                controller.targets.addEmail(targets[i]);
            }
        }
        controller.setScreenState(1);
        controller.showMenu();
    }

    public final void commandAction(Command c, Displayable d) {
        controller.targets.setText(getString());
        if (c == sendCommand) {
            TargetController.send(controller);
        } else if (c == targetsCommand) {
            controller.setScreenState(0);
            controller.showMenu();
        } else if (c == saveCommand) {
            new Message(controller.targets).save();
            TextUtil.showAlert("OK", "Tin da luu", controller.returnScreen, AlertType.INFO);
        } else if (c == savedCommand) {
            new MessageListScreen(this, 1);
        } else if (c == sentCommand) {
            new MessageListScreen(this, 2);
        } else if (c == backCommand) {
            goText.display.setCurrent(goText.currentScreen);
        }
    }
}

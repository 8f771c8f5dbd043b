package org.renvenia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The compose screen while a message goes out: it sends the text to the recipients through the
 * service's gateway on the shared worker and shows the connection's status, the bytes received
 * and sent, and the gateway's answer. When the gateway answers with an image first, the image and
 * the input field are shown and the close command sends the answer typed there.
 */
final class ConversationForm extends Form implements CommandListener, WorkerCallback, TextSource {
    ImageItem imageItem = null;
    final TextField inputField = new TextField("Ma:", "", 20, TextField.ANY);
    final StringItem statusItem = new StringItem("Trang thai: ", "");
    final StringItem receivedItem = new StringItem("Nhan: ", "");
    final StringItem sentItem = new StringItem("Gui: ", "");
    /**
     * The gateway's session token: the one the service stored, then the one the gateway sends.
     */
    String cookie;
    final ServiceRecord service;
    final ContactBook contacts;

    private final Command closeCommand = new Command("Gui", Command.SCREEN, 1);
    private final Command backCommand = new Command("Lui", Command.BACK, 2);
    private String answer = null;

    public ConversationForm(ServiceRecord service, ContactBook contacts) {
        super(service.getString(0));
        this.service = service;
        this.contacts = contacts;
        this.cookie = service.getString(19);
        append(statusItem);
        append(receivedItem);
        append(sentItem);
        addCommand(backCommand);
        setCommandListener(this);
        goText.display.setCurrent(this);
        TextUtil.startWorker(this, this);
    }

    static Command closeCommand(ConversationForm form) {
        return form.closeCommand;
    }

    public String getText() {
        return contacts.getText();
    }

    /**
     * Runs on the worker: user, password and nick of the service, the recipients and the text,
     * with the answer to the gateway's image in front once one was typed.
     */
    public void run(TextSource source) {
        String[] targets = contacts.getTargets();
        String joined = "";
        for (int i = 0; i < targets.length; i++) {
            joined += (i > 0 ? "," : "") + targets[i];
        }
        String request = "u=" + TextUtil.encodeUrl(service.getString(3))
                + "&p=" + TextUtil.encodeUrl(service.getString(5))
                + "&n=" + TextUtil.encodeUrl(service.getString(7))
                + "&d=" + TextUtil.encodeUrl(joined)
                + "&m=" + TextUtil.encodeUrl(source.getText());
        if (answer != null) {
            request = "ic=" + TextUtil.encodeUrl(answer) + "&" + request;
        }
        new SmsResponseHandler(this, service.getString(1), request, cookie).run();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == closeCommand) {
            answer = inputField.getString();
            removeCommand(closeCommand);
            TextUtil.startWorker(this, this);
        } else if (c == backCommand) {
            goText.display.setCurrent(goText.currentScreen);
        }
    }
}

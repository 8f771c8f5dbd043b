package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The main menu every screen goes back to. Its rows open the current service's screen (the
 * default service, else the first one), the services, the contacts, the saved and the sent
 * messages, the account sync after asking its password, and the reset of all stores after a
 * yes/no question.
 */
public final class MainMenu extends List implements CommandListener, ConfirmListener {
    final goText midlet;
    private Command exitCommand;
    private Command okCommand;
    private Command backCommand;
    private TextBox passwordBox;

    /**
     * With show false the menu is made but another screen is left on the display.
     */
    public MainMenu(goText midlet, boolean show) {
        super("goText", List.IMPLICIT);
        this.midlet = midlet;
        append("Tulis pesan", null);
        append("Layanan", null);
        append("Kontak", null);
        append("Pesan tersimpan", null);
        append("Pesan terkirim", null);
        append("Sinkronisasi akun", null);
        append("Hapus semua data", null);
        exitCommand = new Command("Keluar", Command.EXIT, 1);
        okCommand = new Command("Ok", Command.OK, 1);
        backCommand = new Command("Kembali", Command.BACK, 2);
        addCommand(exitCommand);
        setCommandListener(this);
        if (show) {
            goText.display.setCurrent(this);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            midlet.destroyApp(true);
        } else if (d == passwordBox) {
            if (c == okCommand) {
                new Thread(new AccountSync(midlet, passwordBox.getString())).start();
            } else {
                goText.display.setCurrent(this);
            }
        } else if (c == List.SELECT_COMMAND) {
            switch (getSelectedIndex()) {
                case 0:
                case 3:
                case 4:
                    openService(getSelectedIndex() - 2);
                    break;
                case 1:
                    new ServiceList(midlet);
                    break;
                case 2:
                    new ContactListController(midlet);
                    break;
                case 5:
                    passwordBox = new TextBox("Kata sandi", "", 32, TextField.PASSWORD);
                    passwordBox.addCommand(okCommand);
                    passwordBox.addCommand(backCommand);
                    passwordBox.setCommandListener(this);
                    goText.display.setCurrent(passwordBox);
                    break;
                case 6:
                    new ConfirmForm(this, "Hapus semua data?", 0);
                    break;
            }
        }
    }

    /**
     * Opens the screen of the default service, else of the first one, and on it the messages of
     * the given folder when that is 1 (saved) or 2 (sent).
     */
    private void openService(int folder) {
        if (goText.services.length == 0) {
            TextUtil.showAlert("Peringatan", "Tdk ada layanan", midlet, AlertType.WARNING);
            return;
        }
        int index = ServiceRecord.findDefaultIndex();
        AccountMenu menu = new AccountMenu(goText.services[index == -1 ? 0 : index]);
        if (folder > 0) {
            new MessageListScreen(menu, folder);
        }
    }

    public final void onConfirm(int code) {
        ResetTask task = new ResetTask(midlet, midlet);
        task.setProgressListener(new ProgressListener(task, midlet, "Menghapus data."));
    }

    public final void onCancel(int code) {
        goText.display.setCurrent(this);
    }

    public final Display getDisplay() {
        return goText.display;
    }

    /**
     * Reads the services, contacts and settings again from their stores and shows the menu.
     */
    public final void refresh() {
        ServiceRecord.reload();
        ContactDb.loadAll();
        goText.storage = new Storage();
        goText.display.setCurrent(this);
    }
}

/*
 * Asks the name and the gateway URL of a new service, then downloads the service's configuration
 * from that URL on its own thread; ServiceConfigTask stores it and reports on this form. A name
 * that a service already has gets a warning instead. Back opens a new ServiceList.
 */
package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class NewServiceForm extends Form implements CommandListener {

     private final ServiceList parentList;
     private TextField nameField, urlField;
     private Command downloadCommand, backCommand;

     public NewServiceForm(ServiceList parent) {
             super("Layanan baru");
             this.parentList = parent;
             nameField = new TextField("Nama :", "", 16, TextField.ANY);
             urlField = new TextField("URL :", "http://", 200, TextField.URL);
             append(nameField);
             append(urlField);
             downloadCommand = new Command("Download", Command.SCREEN, 1);
             backCommand = new Command("Kembali", Command.BACK, 2);
             addCommand(downloadCommand);
             addCommand(backCommand);
             setCommandListener(this);
             goText.display.setCurrent(this);
     }

     public final void commandAction(Command c, Displayable d) {
             if (c == backCommand) {
                     new ServiceList(parentList.midlet);
             } else if (c == downloadCommand) {
                     if (ServiceRecord.containsName(nameField.getString())) {
                             TextUtil.showAlert("Peringatan", "Nama telah terpakai",
                                                parentList.midlet, AlertType.WARNING);
                             return;
                     }
                     removeCommand(downloadCommand);
                     append("Tunggu koneksi ke server untuk mendownload file konfigurasi!\n");
                     (new Thread(new ServiceConfigTask(parentList.midlet, nameField.getString(),
                             urlField.getString(), this))).start();
             }
     }
}

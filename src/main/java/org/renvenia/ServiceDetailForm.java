/*
 * Edits the fields of one service that are its user's own: name, URL, user, password and nick.
 * Apply saves them with every other field as it is and opens a new ServiceList; a record the
 * store refuses gets an error alert. Back returns to the list it came from without saving.
 */
package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * Holds the record being edited and the list it came from; the constructor also shows the form, so
 * making one is enough to open it.
 */
final class ServiceDetailForm extends Form implements CommandListener {

     private final List parentList;
     private final ServiceRecord service;
     private Command applyCommand, backCommand;
     private TextField nameField, urlField, userField, passField, nickField;

     public ServiceDetailForm(List parent, ServiceRecord service) {
             // The title is the service's name as it was when the form opened; editing the name
             // field does not change it.
             super(service.getString(0));
             this.parentList = parent;
             this.service = service;

             // The fields take settings 0, 1, 3, 5 and 7 of the record. Under MIDP, a stored value
             // longer than the field's maximum size (16 for the name, 50 for user, password and
             // nick) makes the TextField constructor throw IllegalArgumentException.
             nameField = new TextField("Nama :", service.getString(0), 16, TextField.ANY);
             urlField = new TextField("URL :", service.getString(1), 200, TextField.URL);
             userField = new TextField("User :", service.getString(3), 50, TextField.ANY);
             passField = new TextField("Password :", service.getString(5), 50, TextField.PASSWORD);
             nickField = new TextField("Nick :", service.getString(7), 50, TextField.ANY);
             // The append order fixes the item indexes that tests type into: 0 name, 1 URL, 2
             // user, 3 password, 4 nick.
             append(nameField);
             append(urlField);
             append(userField);
             append(passField);
             append(nickField);

             applyCommand = new Command("Terapkan", Command.SCREEN, 1);
             backCommand = new Command("Kembali", Command.BACK, 2);
             addCommand(applyCommand);
             addCommand(backCommand);
             setCommandListener(this);
             goText.display.setCurrent(this);
     }

     /**
      * Commands are matched by identity against the two made in the constructor, and the
      * displayable argument is not used.
      */
     public final void commandAction(Command c, Displayable d) {
             if (c == backCommand) {
                     // Back discards what was typed: the record is left untouched, and the list
                     // shown is the same object that opened the form.
                     goText.display.setCurrent(parentList);
             } else if (c == applyCommand) {
                     // save takes all 22 settings in index order, 0 to 21. The five edited ones
                     // come from the fields, and each other one is read back from the record at
                     // its own index with the getter its type needs. A value placed out of order
                     // would be saved under another setting.
                     int ret = service.save(nameField.getString(), urlField.getString(),
                             service.getInt(2), userField.getString(),
                             service.getInt(4), passField.getString(),
                             service.getInt(6), nickField.getString(),
                             service.getInt(8), service.getInt(9),
                             service.getInt(10), service.getInt(11),
                             service.getInt(12), service.getString(13),
                             service.getString(14), service.getString(15),
                             service.getString(16), service.getString(17),
                             service.getInt(18), service.getString(19),
                             service.getInt(20), service.getInt(21));
                     // Only a positive result counts as saved. A new ServiceList is made instead
                     // of showing parentList again.
                     if (ret > 0) {
                             new ServiceList(goText.currentScreen.midlet);
                     } else {
                             // A zero or negative result is shown in the alert as the err code,
                             // and the record is not reported as saved.
                             TextUtil.showAlert("Error", "Data layanan salah (err:" + ret + ")",
                                                goText.currentScreen.midlet, AlertType.ERROR);
                     }
             }
     }
}

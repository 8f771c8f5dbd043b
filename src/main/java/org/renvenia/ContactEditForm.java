/*
 * Edits one contact's name, phones and email in a form. On apply it passes the three strings to
 * the contact's update method and maps the return code either to an alert or, on success, to a
 * newly built contact list. Back returns to the existing list without saving.
 */
package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ContactEditForm extends Form implements CommandListener {

     private final ContactListController parentList;
     private ContactDb contact;
     private Command applyCommand, backCommand;
     private TextField nameField, emailField, phoneField;

     public ContactEditForm(ContactListController parent, ContactDb contact) {
             super("Ubah kontak");
             this.parentList = parent;
             this.contact = contact;

             // A MIDP TextField throws IllegalArgumentException when its initial text is longer
             // than the maximum size or breaks its constraint, so a stored name over 20 chars,
             // phones over 14 or email over 50 make this constructor fail.
             nameField = new TextField("Nama :", this.contact.name, 20, TextField .ANY);
             phoneField = new TextField("Nama :", this.contact.phones, 14, TextField.PHONENUMBER);
             emailField = new TextField("Email : :", this.contact.email, 50, TextField .EMAILADDR);



             append(nameField);
             append(phoneField);
             append(emailField);


             applyCommand = new Command("Terapkan", Command.SCREEN, 1);
             backCommand = new Command("Kembali", Command.BACK, 1);
             addCommand(applyCommand);
             addCommand(backCommand);
             setCommandListener(this);
             goText.display.setCurrent(this);

     }

     public final void commandAction(Command c, Displayable d) {
     if (c == backCommand) {
                     goText.display.setCurrent(parentList);
             } else if (c == applyCommand) {
                  // Return codes: -1 shows a database error, -2 warns that the name is already in
                  // use, 0 warns that there is not enough data; any other value counts as saved.
                  int ret = this.contact.update(nameField.getString(),
                                                  phoneField.getString(),
                                                  emailField.getString());

                   if (ret == -1) {
                        TextUtil.showAlert("Error",
                                           "Error ketika menambahkan pada db",
                                           parentList.midlet,
                                           AlertType.ERROR);
                   } else if (ret == -2) {
                        TextUtil.showAlert("Peringatan",
                                           "Nama telah terpakai",
                                           parentList.midlet,
                                           AlertType.WARNING);
                   } else if (ret == 0) {
                        TextUtil.showAlert("Peringatan",
                                          "Tdk ada cukup data",
                                          parentList.midlet,
                                          AlertType.WARNING);
                   } else {
                       // A successful save builds a new ContactListController instead of showing
                       // parentList again.
                       new ContactListController(parentList.midlet);
                   }
             }
     }

}

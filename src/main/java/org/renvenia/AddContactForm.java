/*
 * Shows a form that collects a name, a phone number and an email address, then asks ContactDb to
 * store them as a new contact. The database's return code picks one of three warnings, or on
 * success starts a new ContactListController for the same parent. Back returns to the parent's
 * list screen without saving.
 */
package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Class for adding contact to contactDb form.
 */
public final class AddContactForm extends Form 
implements CommandListener {

	private TextField nameField;
	private TextField emailField;
	private TextField phoneField;
	
	private Command addContactCommand;
	private Command backCommand;
	
	private final ContactListController controller;
	
	/**
	 * Constructs AddContactForm with given ContactListController.
	 * @param controller {@link ContactListController}
	 */
	public AddContactForm(final ContactListController controller) {
		super("Masukkan kontak");
		this.controller = controller;
		// The name field is limited to 20 characters, the phone field to 14 and the email field to
		// 50; these limits match the phone and email lengths used on the destination form.
		this.nameField = new TextField("Nama :", "",20, TextField.ANY);
		this.phoneField = new TextField("Nomor :", "",14, TextField.PHONENUMBER);
		this.emailField = new TextField("Email : :", "",50, TextField.EMAILADDR);
		this.append(nameField);
		this.append(phoneField);
		this.append(emailField);
		
		this.addContactCommand = new Command("Tambah", Command.SCREEN, 1);
		this.backCommand = new Command("Kembali", Command.BACK, 2);
		this.addCommand(addContactCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
		goText.display.setCurrent(this);
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 **/
	public void commandAction(final Command command, final Displayable displayable) {
		if (command == backCommand) {
			// Leaves without saving anything, and the entered text is dropped with this form.
			goText.display.setCurrent(this.controller.parent.listScreen);
		} else if ( command == this.addContactCommand) {
			final int rc = ContactDb.addContact(nameField.getString(),
							               this.phoneField.getString(),
							               this.emailField.getString());
			// 0: not enough data, -2: name exists, -1: db error, otherwise added
			switch(rc) {
				case 0:{
					TextUtil.showAlert("Peringatan", "Tdk ada cukup data", 
							this.controller.parent,
							AlertType.WARNING);
					break;				
				}
				case -2:{
					TextUtil.showAlert("Peringatan", "Nama telah terpakai", 
							this.controller.parent,
							AlertType.WARNING);
					break;				
				}
				case -1:{
					TextUtil.showAlert("Error", "Error ketika menambahkan pada db", 
							this.controller.parent,
							AlertType.ERROR);
					break;				
				}
				default:{
					// On success a fresh controller is created for the same parent, which
					// presumably shows the updated list; this form is not reused.
					new ContactListController(this.controller.parent);
					break;		
				}				
			}	
		}
			
	}
	
}

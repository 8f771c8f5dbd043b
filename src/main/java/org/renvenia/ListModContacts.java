/*
 * Shows a phone-side contact list built from goText.contacts and lets the user add, edit or delete
 * entries, each entry being either a single contact or a group of numbers. The list screen opens
 * one of two nested forms, one for contacts and one for groups, and each form saves through
 * ContactDb. After a successful save or a delete, a fresh ListModContacts is constructed; Back on
 * a form re-shows the list that opened it. All screens share the static goText.display, and the
 * list reads goText.contacts each time it is built.
 */
package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public class ListModContacts extends List implements CommandListener
	{
	private Command								command_back;
	private Command								command_new_c;
	private Command								command_new_g;
	private Command								command_del;
	private Command								command_mod;

	/**
	 * Each construction reads goText.contacts anew, so creating a new instance is how the screen
	 * is refreshed after any change.
	 */
	public ListModContacts()
		{
		// The IMPLICIT type makes selecting an item fire List.SELECT_COMMAND, which commandAction
		// treats like Modifica.
		super("", List.IMPLICIT);
		setTitle("Contatti");

		start();
		}

	/**
	 * Fills the list, installs the commands and makes this list the current screen, all in one
	 * call.
	 */
	private void start()
		{
		setTitle("Contatti: " + goText.contacts.length);
		// With no contacts, the list stays empty and a ticker tells the user to press NUOVO.
		if (goText.contacts.length == 0)
			setTicker(new Ticker("Nessun contatto inserito. Premere NUOVO per inserirne uno."));
		else
			{

			Image ico_contact = null;
			Image ico_group = null;

			// If an image fails to load, the exception is swallowed and the icon stays null;
			// List.append accepts a null image, so the entries still appear without icons.
			try
				{
				ico_contact = Image.createImage("/img/contact.png");
				ico_group = Image.createImage("/img/group.png");
				}
			catch (Exception e)
				{}
			// Item i of the list matches goText.contacts[i], and commandAction relies on that when
			// it turns getSelectedIndex() into a contact.
			for (int i = 0; i < goText.contacts.length; i++)
				if (goText.contacts[i].isGroup())
					append(goText.contacts[i].name, ico_group);
				else
					append(goText.contacts[i].name, ico_contact);
			}
		//inizializzo il menu
		command_new_c = new Command("Nuovo contatto", Command.SCREEN, 1);
		command_new_g = new Command("Nuovo gruppo", Command.SCREEN, 2);
		this.command_mod = new Command("Modifica", Command.SCREEN, 3);
		this.command_del = new Command("Elimina", Command.SCREEN, 4);
		command_back = new Command("Indietro", Command.BACK, 5);

		// The two creation commands are offered only while there are fewer than 30 entries, so at
		// 30 the user can still edit or delete but not add.
		if (goText.contacts.length < 30) this.addCommand(command_new_c);
		if (goText.contacts.length < 30) this.addCommand(command_new_g);
		this.addCommand(command_mod);
		this.addCommand(command_del);
		this.addCommand(this.command_back);
		this.setCommandListener(this);

		show();
		}

	public void show()
		{
		goText.display.setCurrent(this);
		}

	public void commandAction(Command c, Displayable d)
		{
		// Edit runs only when an item is selected (index of at least 0); on an empty list nothing
		// happens.
		if (c == List.SELECT_COMMAND || c == command_mod)
			if (getSelectedIndex() >= 0)
				// in questo caso c'e' un elemento correttamente selezionato
				{
				if (goText.contacts[this.getSelectedIndex()].isGroup())
					new FormModInsertGroup(this, goText.contacts[this.getSelectedIndex()]);
				else
					new FormModInsertContact(this, goText.contacts[this.getSelectedIndex()]);
				}

		if (c == command_back)
			{
			goText.display.setCurrent(goText.currentScreen);
			}

		else if (c == command_new_c)
			{
			new FormModInsertContact(this);
			}
		else if (c == command_new_g)
			{
			new FormModInsertGroup(this);
			}
		else if (c == command_del) if (getSelectedIndex() >= 0)
			{
			ContactDb.remove(goText.contacts[this.getSelectedIndex()].getRmsId());
			new ListModContacts();
			}
		}

	// ////////////////// classe che permette di inserire o modificare i contatti
	// .....(ogni contatto e' un elemento della classe Contact, che contiene
	// proprietà
	// come il nome, il numero di telefono e l'email)

	public static class FormModInsertContact extends Form implements CommandListener
		{

		private Command				command_back;
		private Command				command_ok;

		private TextField			textfield_name;
		private TextField			textfield_email;
		private TextField			textfield_number;

		/**
		 * True when the form was opened for a new entry: it chooses between addContact and update
		 * and sets the OK label.
		 */
		private boolean				isNewContact;
		private ContactDb			contact;
		/**
		 * The list to return to on Back; after a successful save a new list is built instead.
		 */
		private final ListModContacts	parentList;

		public FormModInsertContact(ListModContacts mc)
			{
			super("Inserisci contatti");
			this.parentList = mc;
			this.contact = null;
			this.isNewContact = true;
			start();
			}

		public FormModInsertContact(ListModContacts mc, ContactDb partner)
			{
			super("Modifica contatto");
			this.parentList = mc;
			this.contact = partner;
			this.isNewContact = false;
			start();
			}

		private void start()
			{
			textfield_name = new TextField("Nome:", "", 20, TextField.ANY);
			textfield_number = new TextField("Numero:", "", 14, TextField.PHONENUMBER);
			textfield_email = new TextField("Email: :", "", 50, TextField.EMAILADDR);

			// When editing, the fields start with the stored name, phones and email.
			if (!isNewContact)
				{
				textfield_name.setString(contact.name);
				textfield_number.setString(contact.phones);
				textfield_email.setString(contact.email);
				}

			this.append(textfield_name);
			this.append(textfield_number);
			this.append(textfield_email);

			if (isNewContact)
				command_ok = new Command("Inserisci", Command.SCREEN, 1);
			else
				command_ok = new Command("Applica", Command.SCREEN, 1);
			command_back = new Command("Indietro", Command.BACK, 1);

			this.addCommand(command_ok);
			this.addCommand(command_back);
			this.setCommandListener(this);

			this.show();
			}

		public void show()
			{
			goText.display.setCurrent(this);
			}

		/**
		 * Back only re-shows the parent list, so any typed text is dropped.
		 */
		public void commandAction(Command c, Displayable d)
			{
			if (c == command_back)
				{
				parentList.show();
				}
			else if (c == command_ok)
				{
				int ret = -1;
				if (this.isNewContact)
					ret = ContactDb.addContact(textfield_name.getString(), textfield_number.getString(), textfield_email.getString());
				else
					ret = this.contact.update(textfield_name.getString(), textfield_number.getString(), textfield_email.getString());

				// ContactDb's result picks the outcome: 0 is missing data, -1 a database error, -2
				// a duplicate name; any other value means success and rebuilds the list. After an
				// alert the form keeps its contents.
				switch (ret)
					{
					case 0:
						TextUtil.showAlert("Attenzione", "Non sono stati inseriti tutti i dati necessari", AlertType.WARNING);
						break;
					case -1:
						TextUtil.showAlert("Errore", "Errore inserimento nel database", AlertType.ERROR);
						break;
					case -2:
						TextUtil.showAlert("Attenzione", "Nome gi\u00e0 utilizzato", AlertType.WARNING);
						break;
					default:
						new ListModContacts();
						break;
					}

				}
			}
		}

	public static class FormModInsertGroup extends Form implements CommandListener
		{

		private Command				command_back;
		private Command				command_ok;

		private TextField			textfield_name;
		private TextField[]			textfield_number;
		private boolean				isNewContact;
		private ContactDb			contact;
		private final ListModContacts	parentList;

		/**
		 * Number of phone fields a group form shows.
		 */
		private static final int		MAX_GROUP	= 5;

		public FormModInsertGroup(ListModContacts mc)
			{
			super("Inserimento gruppi");
			this.parentList = mc;
			// Builds MAX_GROUP - 1 separators, so with 5 slots the placeholder group is created
			// from "<nu>;;;;</nu>", which supplies the empty numbers the form splits below.
			String emptyNumbers = "";
			for (int i = 0; i < MAX_GROUP - 1; i++)
				emptyNumbers = emptyNumbers + ";";

			this.contact = new ContactDb("<nu>" + emptyNumbers + "</nu>");
			this.isNewContact = true;
			start();
			}

		public FormModInsertGroup(ListModContacts mc, ContactDb partner)
			{
			super("Modifica gruppo");
			this.parentList = mc;
			this.contact = partner;
			this.isNewContact = false;
			start();
			}

		private void start()
			{
			textfield_name = new TextField("Nome:", "", 20, TextField.ANY);

			if (!isNewContact)
				{
				textfield_name.setString(contact.name);
				}
			this.append(textfield_name);

			// The stored numbers are separated by ";"; each piece fills one field in order.
			String[] numbers = TextUtil.split(contact.phones, ";");
			textfield_number = new TextField[MAX_GROUP];

			for (int i = 0; i < numbers.length; i++)
				{
				// The label carries the index, e.g. slot 2 becomes "Numero2:".
				textfield_number[i] = new TextField("Numero" + i + ":", numbers[i], 14,
						TextField.PHONENUMBER);
				this.append(textfield_number[i]);
				}

			// Any slots not covered by stored numbers get empty fields, so the form always ends
			// with MAX_GROUP number fields.
			for (int i = numbers.length; i < textfield_number.length; i++)
				{
				textfield_number[i] = new TextField("Numero" + i + ":", "", 14, TextField.PHONENUMBER);
				this.append(textfield_number[i]);
				}

			if (isNewContact)
				command_ok = new Command("Inserisci", Command.SCREEN, 1);
			else
				command_ok = new Command("Applica", Command.SCREEN, 1);
			command_back = new Command("Indietro", Command.BACK, 1);

			this.addCommand(command_ok);
			this.addCommand(command_back);
			this.setCommandListener(this);

			this.show();
			}

		public void show()
			{
			goText.display.setCurrent(this);
			}

		public void commandAction(Command c, Displayable d)
			{
			if (c == command_back)
				{
				parentList.show();
				}
			else if (c == command_ok)
				{
				// Joins the non-empty fields with ";" and skips blanks, so gaps close up: fields
				// "111", "", "222", "", "" give "111;222;".
				String num = "";
				for (int i = 0; i < MAX_GROUP; i++)
					if (textfield_number[i].getString().length() > 0)
						num = num + textfield_number[i].getString() + ";";

				// Drops the trailing separator, turning "111;222;" into "111;222"; if all fields
				// are empty, num stays "".
				if (num.endsWith(";")) num = num.substring(0, num.length() - 1);

				int ret = -1;
				// Groups are saved with an empty email; the same return codes as for contacts are
				// then handled below.
				if (this.isNewContact)
					ret = ContactDb.addContact(textfield_name.getString(), num, "");
				else
					ret = this.contact.update(textfield_name.getString(), num, "");

				switch (ret)
					{
					case 0:
						TextUtil.showAlert("Attenzione", "Non sono stati inseriti tutti i dati necessari", AlertType.WARNING);
						break;
					case -1:
						TextUtil.showAlert("Errore", "Errore inserimento nel database", AlertType.ERROR);
						break;
					case -2:
						TextUtil.showAlert("Attenzione", "Nome gi\u00e0 utilizzato", AlertType.WARNING);
						break;
					default:
						new ListModContacts();
						break;
					}

				}
			}
		}
	}

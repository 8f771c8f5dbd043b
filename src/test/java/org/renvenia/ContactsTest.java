/*
 * Drives the contact list screen through the headless phone. Each test restarts on emptied stores
 * and adds two contacts: one with a single number and a mail address, and one whose two numbers
 * are joined by ';'. It then opens the "Kontak" row of the main menu. User presses commands and
 * selects rows as the phone's user would, and Phone.waitFor returns each new screen. Results are
 * checked both on the screens shown and in the static goText.contacts array.
 */
package org.renvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.User;

import org.junit.Before;
import org.junit.Test;

public class ContactsTest {
	/**
	 * The one alert text the insert form shows for a missing name and for a bad number list alike.
	 */
	static final String MISSING = "Non sono stati inseriti tutti i dati necessari";

	@Before
	public void start() throws Exception {
		Phone.fresh();
		Phone.waitFor(MainMenu.class);
		ContactDb.addContact("Budi", "+628111111", "budi@mail.example");
		ContactDb.addContact("Kantor", "+628222222;+628333333", "");
	}

	/**
	 * Each call selects the main-menu row and waits for a new ListModContacts, so a test can call
	 * it again after leaving the list.
	 */
	static List contacts() throws Exception {
		return (List) Phone.open("Kontak", ListModContacts.class);
	}

	@Test
	public void listsContactsAndGroupsWithTheirIcons() throws Exception {
		List list = contacts();
		assertEquals("Contatti: 2", list.getTitle());
		assertEquals(2, list.size());
		assertNotNull(list.getImage(0));
		assertNotNull(list.getImage(1));
		// Exactly one of the two entries is a group, whichever order the list keeps them in.
		assertTrue(goText.contacts[1].isGroup() != goText.contacts[0].isGroup());
	}

	@Test
	public void addChecksNameNumberAndDuplicates() throws Exception {
		// Four refused inserts come first: a number without a name, the number "12*3", a list that
		// starts with ';', and the name "Budi", which is already taken.
		User.press(contacts(), "Nuovo contatto");
		Form form = (Form) Phone.waitFor(ListModContacts.FormModInsertContact.class);
		User.type(form, 1, "+628444444");
		User.press(form, "Inserisci");
		assertEquals(MISSING, Phone.alert());
		User.type(form, 0, "Sari");
		User.type(form, 1, "12*3");
		User.press(form, "Inserisci");
		assertEquals(MISSING, Phone.alert());
		User.type(form, 1, ";12*3");
		User.press(form, "Inserisci");
		assertEquals(MISSING, Phone.alert());
		User.type(form, 0, "Budi");
		User.type(form, 1, "+628444444");
		User.press(form, "Inserisci");
		assertEquals("Nome gi\u00e0 utilizzato", Phone.alert());
		// The refused attempts added nothing; the same form stays open for the next try.
		assertEquals(2, goText.contacts.length);
		// Only the name changes from the refused duplicate attempt, and that is enough for the
		// insert to be accepted.
		User.type(form, 0, "Sari");
		User.press(form, "Inserisci");
		List list = (List) Phone.waitFor(ListModContacts.class);
		assertEquals(3, list.size());
	}

	@Test
	public void editChangesTheStoredContact() throws Exception {
		// Selecting a contact opens the insert form filled from the stored entry, with its numbers
		// at item 1.
		User.select(contacts(), "Budi");
		Form form = (Form) Phone.waitFor(ListModContacts.FormModInsertContact.class);
		assertEquals("+628111111", User.field(form, 1));
		User.type(form, 1, "+628555555");
		User.press(form, "Applica");
		Phone.waitFor(ListModContacts.class);
		assertEquals(2, goText.contacts.length);
		// Apply replaced Budi's number in place instead of adding a third contact.
		assertEquals("+628555555", find("Budi").phones);
	}

	@Test
	public void deleteRemovesTheEntry() throws Exception {
		List list = contacts();
		// Highlighting only moves the selection; "Elimina" acts on the highlighted row.
		User.highlight(list, "Kantor");
		User.press(list, "Elimina");
		list = (List) Phone.waitFor(ListModContacts.class);
		assertEquals(1, list.size());
		assertEquals("Budi", list.getString(0));
	}

	@Test
	public void groupsJoinUpToFiveNumbers() throws Exception {
		User.press(contacts(), "Nuovo gruppo");
		Form form = (Form) Phone.waitFor(ListModContacts.FormModInsertGroup.class);
		// Six items: the name and five number fields.
		assertEquals(6, form.size());
		User.type(form, 0, "Rumah");
		User.type(form, 1, "+628666666");
		// The second number is typed into item 3 with item 2 left empty. On reopening it is found
		// at item 2, so empty fields are closed up.
		User.type(form, 3, "+628777777");
		User.press(form, "Inserisci");
		User.select((List) Phone.waitFor(ListModContacts.class), "Rumah");
		form = (Form) Phone.waitFor(ListModContacts.FormModInsertGroup.class);
		assertEquals("+628777777", User.field(form, 2));
		// Clearing the second number leaves "+628666666" as the group's only number.
		User.type(form, 2, "");
		User.press(form, "Applica");
		Phone.waitFor(ListModContacts.class);
		assertEquals("+628666666", find("Rumah").phones);
	}

	/**
	 * Linear search by exact name; a missing name fails the test instead of returning null.
	 */
	static ContactDb find(String name) {
		for (int i = 0; i < goText.contacts.length; i++) {
			if (goText.contacts[i].name.equals(name)) {
				return goText.contacts[i];
			}
		}
		throw new AssertionError("no contact " + name);
	}
}

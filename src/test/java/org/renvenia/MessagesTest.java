/*
 * Checks the saved and sent message folders. Each test restarts on emptied stores and stores three
 * messages: two through Message.save, one of them with two recipients, and one through
 * Message.send. Folders are opened from their main-menu rows, and the lists' titles and rows are
 * compared with the counts Message.forMode reports per folder.
 */
package org.renvenia;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.User;

import org.junit.Before;
import org.junit.Test;

public class MessagesTest {
	@Before
	public void start() throws Exception {
		Phone.fresh();
		Phone.waitFor(MainMenu.class);
		store("Rapat jam tiga di kantor lama, bawa laporan", "+628111111;+628222222", 1);
		store("Sampai jumpa", "+628333333", 1);
		store("Sudah terkirim", "+628444444", 2);
	}

	/**
	 * Folder 1 stores the text with Message.save; any other value goes through Message.send.
	 * Targets are split on ';' into one phone each.
	 */
	static void store(String text, String targets, int folder) {
		ContactBook book = new ContactBook();
		book.setText(text);
		String[] t = TextUtil.split(targets, ";");
		for (int i = 0; i < t.length; i++) {
			book.addPhone(t[i]);
		}
		if (folder == 1) {
			new Message(book).save();
		} else {
			new Message(book).send();
		}
	}

	static List folder(String row) throws Exception {
		return (List) Phone.open(row, MessageListScreen.class);
	}

	@Test
	public void eachFolderListsItsOwnMessages() throws Exception {
		List saved = folder("Pesan tersimpan");
		// The title carries the number of saved messages, 2 here.
		assertEquals("Luu 2", saved.getTitle());
		// A long text is shown cut short: its first 28 characters, "Rapat jam tiga di kantor lam",
		// followed by "..".
		User.highlight(saved, "Rapat jam tiga di kantor lam..");
		User.press(saved, "Lui");
		Phone.waitFor(AccountMenu.class);
		List sent = folder("Pesan terkirim");
		assertEquals("Gui 1", sent.getTitle());
		assertEquals("Sudah terkirim", sent.getString(0));
	}

	@Test
	public void openingAMessageFillsTheServiceScreen() throws Exception {
		User.select(folder("Pesan tersimpan"), "Rapat jam tiga di kantor lam..");
		User.select((List) Phone.waitFor(MessageMenu.class), "Mo");
		AccountMenu menu = (AccountMenu) Phone.waitFor(AccountMenu.class);
		assertEquals("Rapat jam tiga di kantor lama, bawa laporan", menu.getString());
		// Opening the message loaded both of its ';'-joined numbers as two targets.
		assertEquals(2, menu.controller.targets.getTargets().length);
	}

	@Test
	public void deleteAsksFirstThenRemovesTheMessage() throws Exception {
		List saved = folder("Pesan tersimpan");
		User.highlight(saved, "Sampai jumpa");
		User.press(saved, "Xoa");
		// "Tidak" on the confirmation leaves both saved messages in place; the second attempt goes
		// through the message menu and answers "Ya".
		User.press(Phone.waitFor(ConfirmForm.class), "Tidak");
		assertEquals(2, Message.forMode(1).length);
		User.select(saved, "Sampai jumpa");
		User.select((List) Phone.waitFor(MessageMenu.class), "Xoa");
		User.press(Phone.waitFor(ConfirmForm.class), "Ya");
		saved = (List) Phone.waitFor(MessageListScreen.class);
		assertEquals("Luu 1", saved.getTitle());
		// Deleting a saved message leaves the sent folder's one message untouched.
		assertEquals(1, Message.forMode(2).length);
	}
}

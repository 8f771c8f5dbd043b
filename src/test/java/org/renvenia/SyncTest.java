package org.renvenia;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.User;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SyncTest {
	@Before
	public void start() throws Exception {
		Phone.gateway();
		Phone.fresh();
		Phone.waitFor(MainMenu.class);
	}

	/** Runs the main menu's account sync with the password, and returns the line it ends with. */
	static String sync(String password) throws Exception {
		TextBox box = (TextBox) Phone.open("Sinkronisasi akun", TextBox.class);
		box.setString(password);
		User.press(box, "Ok");
		Form screen = (Form) Phone.waitFor(Form.class);
		for (int i = 0; i < 200; i++) {
			String last = ((StringItem) screen.get(screen.size() - 1)).getText();
			if (last.endsWith(" akun\n")) {
				return last;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("the sync did not end");
	}

	@Test
	public void syncCreatesTheAccountsServiceWithItsLogin() throws Exception {
		assertEquals("1 akun\n", sync("se&cret"));
		assertEquals(9, goText.services.length);
		ServiceRecord home = SendTest.service("Home");
		assertEquals("alice", home.getString(3));
		assertEquals("pw1", home.getString(5));
		assertEquals("1", home.getString(12));
		assertEquals("1 akun\n", sync("se&cret"));
		assertEquals(9, goText.services.length);
	}

	@Test
	public void wrongPasswordChangesNoService() throws Exception {
		assertEquals("0 akun\n", sync("salah"));
		Form screen = (Form) goText.display.getCurrent();
		assertEquals("Server Error. Response code: 403\n", ((StringItem) screen.get(0)).getText());
		assertEquals(8, goText.services.length);
	}

	@Test
	public void resetEmptiesEveryStore() throws Exception {
		ContactDb.addContact("Budi", "+628111111", "");
		MessagesTest.store("Halo", "+628111111", 1);
		User.press(Phone.open("Hapus semua data", ConfirmForm.class), "Ya");
		Phone.waitFor(MainMenu.class);
		String[] stores = { "_services", "_contacts", "_messages", "_autosaved_message", "_options" };
		for (int i = 0; i < stores.length; i++) {
			RecordStore r = RecordStore.openRecordStore(stores[i], true);
			assertEquals(stores[i], 0, r.getNumRecords());
			r.closeRecordStore();
		}
		assertEquals(0, goText.services.length);
		assertEquals(0, goText.contacts.length);
	}
}

/*
 * Covers the service list: editing a service, setting and clearing the default, downloading a new
 * service's config from the gateway, updating, deleting, moving and copying. Each test makes sure
 * the gateway exists and is set as the HTTP proxy, then restarts on the emptied stores, which hold
 * eight services after start-up. Screens are driven through User and Phone, and the stored records
 * are read back through SendTest.service and goText.services.
 */
package org.renvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.User;

import org.junit.Before;
import org.junit.Test;

public class ServicesTest {
	@Before
	public void start() throws Exception {
		// The gateway is made before the restart, so its proxy settings are in place for any
		// download the tests start.
		Phone.gateway();
		Phone.fresh();
		Phone.waitFor(MainMenu.class);
	}

	static List services() throws Exception {
		return (List) Phone.open("Layanan", ServiceList.class);
	}

	@Test
	public void editedServiceIsValidAndCanBeTheDefaultThatOpens() throws Exception {
		List list = services();
		// The title counts the eight services the first start stores.
		assertEquals("Layanan: 8", list.getTitle());
		User.select(list, "IT TIM");
		Form detail = (Form) Phone.waitFor(ServiceDetailForm.class);
		// Item 2 of the detail form is the user and item 3 the password; the user is read back as
		// setting 3.
		User.type(detail, 2, "alice");
		User.type(detail, 3, "pw1");
		User.press(detail, "Terapkan");
		list = (List) Phone.waitFor(ServiceList.class);
		assertEquals("alice", SendTest.service("IT TIM").getString(3));
		User.highlight(list, "IT TIM");
		User.press(list, "Default");
		list = (List) Phone.waitFor(ServiceList.class);
		// The default service's row is shown with "(D) " in front of its name.
		User.highlight(list, "(D) IT TIM");
		User.press(list, "Kembali");
		// "Tulis pesan" opens the default service, whose name is the screen's title.
		assertEquals("IT TIM", Phone.open("Tulis pesan", AccountMenu.class).getTitle());
		list = services();
		User.highlight(list, "(D) IT TIM");
		// Pressing "Default" on the row that is already the default clears it, so no index is
		// found.
		User.press(list, "Default");
		Phone.waitFor(ServiceList.class);
		assertEquals(-1, ServiceRecord.findDefaultIndex());
	}

	@Test
	public void newServiceTakesItsConfigFromTheGateway() throws Exception {
		User.press(services(), "Baru");
		Form form = (Form) Phone.waitFor(NewServiceForm.class);
		User.type(form, 0, "IT TIM");
		User.press(form, "Download");
		// A name already in use is refused before anything is downloaded.
		assertEquals("Nama telah terpakai", Phone.alert());
		User.type(form, 0, "Kantor");
		User.type(form, 1, "http://www.sms-gateway.example/pub/kantor-mms.php");
		User.press(form, "Download");
		// The alert shows the gateway's own message after the added notice, and the downloaded
		// config sets setting 9 to 1000.
		assertEquals("Layanan ditambahkan!\nPesan dari layanan :\nLayanan kantor-mms siap",
				Phone.alert());
		assertEquals(1000, SendTest.service("Kantor").getInt(9));
		assertEquals(9, goText.services.length);
	}

	@Test
	public void configErrorsAddNothing() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the download fail. The proxy port is restored in finally so later tests
		// reach the gateway.
		System.setProperty("http.proxyPort", "1");
		try {
			User.press(services(), "Baru");
			Form form = (Form) Phone.waitFor(NewServiceForm.class);
			User.type(form, 0, "Kantor");
			User.press(form, "Download");
			assertTrue(Phone.alert().startsWith("Error pada respon server :\nGPRS error"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// This short config is refused with err:0, both when adding "Kantor" and when updating "IT
		// TIM"; no service is added.
		new ServiceConfigTask(Phone.midlet, "Kantor", "http://x.example/", new Form(""))
				.handleResponse("<config><nu>1</nu><mc>160</mc></config>");
		assertEquals("Error dalam menambah layanan (err:0)", Phone.alert());
		new ServiceConfigTask(Phone.midlet, SendTest.service("IT TIM"), new Form(""))
				.handleResponse("<config><nu>1</nu><mc>160</mc></config>");
		assertEquals("Error dalam menambah layanan (err:0)", Phone.alert());
		assertEquals(8, goText.services.length);
	}

	@Test
	public void updateTakesTheGatewaysConfigAndKeepsTheLogin() throws Exception {
		ServiceRecord tim = SendTest.service("IT TIM");
		// The record is saved with the login alice/pw1, setting 9 at 138 and setting 11 at 3.
		// After "Update", setting 9 is 160 from the gateway, while the login and setting 11 are
		// kept.
		tim.save("IT TIM", tim.getString(1), 1, "alice", 1, "pw1", 0, "", 2, 138, 5, 3, 1, "",
				"", "", "", "", 0, "", 0, 0);
		List list = services();
		User.highlight(list, "IT TIM");
		User.press(list, "Update");
		assertTrue(Phone.alert().startsWith("Layanan ditambahkan!"));
		assertEquals(160, SendTest.service("IT TIM").getInt(9));
		assertEquals("alice", SendTest.service("IT TIM").getString(3));
		assertEquals(3, SendTest.service("IT TIM").getInt(11));
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		List list = services();
		User.highlight(list, "EMAIL");
		User.press(list, "Hapus");
		// "Tidak" leaves all eight services; the list is still current, so "Hapus" can be pressed
		// on it again.
		User.press(Phone.waitFor(ConfirmForm.class), "Tidak");
		assertEquals(8, goText.services.length);
		User.press(list, "Hapus");
		User.press(Phone.waitFor(ConfirmForm.class), "Ya");
		list = (List) Phone.waitFor(ServiceList.class);
		assertEquals("Layanan: 7", list.getTitle());
		assertFalse(ServiceRecord.containsName("EMAIL"));
	}

	@Test
	public void moveSwapsHereOrRotatesWithProgressByReorderMode() throws Exception {
		List list = services();
		String first = list.getString(0), second = list.getString(1);
		User.highlight(list, second);
		// Reorder mode 0: "Atas" swaps the highlighted row with the one above it, so the first two
		// rows trade places.
		User.press(list, "Atas");
		list = (List) Phone.waitFor(ServiceList.class);
		assertEquals(second, list.getString(0));
		assertEquals(first, list.getString(1));
		String last = list.getString(7);
		User.highlight(list, last);
		User.press(list, "Bawah");
		// Moving the last row down is refused: no new list is shown and row 7 is unchanged.
		assertEquals(last, list.getString(7));
		goText.storage.setReorderMode(1);
		// Reorder mode 1 rotates instead: the last row moves to the top and every other row shifts
		// down one. The row at index 0 after the swap ends up at index 1.
		User.press(list, "Bawah");
		list = (List) Phone.waitFor(ServiceList.class);
		assertEquals(last, list.getString(0));
		assertEquals(second, list.getString(1));
		assertEquals(8, goText.services.length);
	}

	@Test
	public void copyTakesTheNextFreeLabel() throws Exception {
		List list = services();
		User.highlight(list, "IT TIM");
		User.press(list, "Salin");
		list = (List) Phone.waitFor(ServiceList.class);
		User.highlight(list, "IT TIM");
		User.press(list, "Salin");
		Phone.waitFor(ServiceList.class);
		// The first copy is named "1IT TIM" and the second "2IT TIM". Once the 6 and 7 characters
		// of the two names are cut off, the serialized records are the same.
		assertEquals(SendTest.service("IT TIM").serialize().substring(6),
				SendTest.service("2IT TIM").serialize().substring(7));
		assertTrue(ServiceRecord.containsName("1IT TIM"));
	}
}

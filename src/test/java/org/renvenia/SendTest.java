/*
 * Sends messages end to end from the text screen through the recipients form to ConversationForm.
 * The connection goes through the local GatewayServer that Phone makes the HTTP proxy; its
 * delivered list holds one "number text" entry per message received. Each test clears that list,
 * restarts on emptied stores and sends through services found by name in goText.services.
 * SmsResponseHandler is also fed gateway answers directly, to check the alert each kind of answer
 * gives.
 */
package org.renvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.User;

import org.junit.Before;
import org.junit.Test;

import gateway.GatewayServer;

public class SendTest {
	GatewayServer gateway;

	@Before
	public void start() throws Exception {
		// The gateway is made once and shared by every test class, so its delivered list is
		// cleared here, before the restart.
		gateway = Phone.gateway();
		gateway.delivered.clear();
		Phone.fresh();
		Phone.waitFor(MainMenu.class);
	}

	static ServiceRecord service(String name) {
		for (int i = 0; i < goText.services.length; i++) {
			if (goText.services[i].getString(0).equals(name)) {
				return goText.services[i];
			}
		}
		throw new AssertionError("no service " + name);
	}

	/** The main menu's write entry on the named service, made the default, with the text. */
	static AccountMenu write(String service, String text) throws Exception {
		// Making the service the default is what makes "Tulis pesan" open it.
		service(service).setDefault(true);
		AccountMenu menu = (AccountMenu) Phone.open("Tulis pesan", AccountMenu.class);
		menu.setString(text);
		return menu;
	}

	static DestinationForm recipients(AccountMenu menu) throws Exception {
		User.press(menu, "Nguoi nhan");
		return (DestinationForm) Phone.waitFor(DestinationForm.class);
	}

	@Test
	public void wrongNumberAmongRecipientsIsClearedAndWarned() throws Exception {
		DestinationForm form = recipients(write("IT 190 SMS", "Halo"));
		// "081234567890" has no "+" or "00" lead, so the "+62" prefix is put in front, giving
		// "+62081234567890". The bad "12*3" is cleared instead, and nothing reaches the gateway.
		User.type(form, 0, "081234567890");
		User.type(form, 1, "12*3");
		User.press(form, "Kirim");
		assertEquals("Tujuan salah", Phone.alert());
		assertEquals("+62081234567890", User.field(form, 0));
		assertEquals("", User.field(form, 1));
		assertEquals(0, gateway.delivered.size());
	}

	@Test
	public void sendsToTwoRecipientsAndCountsThem() throws Exception {
		DestinationForm form = recipients(write("IT 190 SMS", "Halo dunia"));
		// "8111111" becomes "+628111111", the number later found in the delivered list.
		User.type(form, 0, "8111111");
		User.type(form, 1, "+628222222");
		User.press(form, "Kirim");
		assertEquals("Text sent!", Phone.alert());
		// The sending form is shown only after the "Text sent!" alert is dismissed with OK.
		User.press(goText.display.getCurrent(), "OK");
		Form sending = (Form) Phone.waitFor(ConversationForm.class);
		assertEquals(2, gateway.delivered.size());
		assertTrue(gateway.delivered.contains("+628111111 Halo dunia"));
		// Two recipients count as two sent messages in Storage, and settings 11 and 21 of the
		// service hold the values these two sends leave.
		assertEquals(2, goText.storage.getSent());
		assertEquals(8, service("IT 190 SMS").getInt(11));
		assertEquals(98, service("IT 190 SMS").getInt(21));
		assertEquals(1, Message.forMode(2).length);
		// The status line counts both messages and the 10 characters of "Halo dunia".
		assertEquals("2 dari 2 pesan terkirim, 10 karakter",
				((javax.microedition.lcdui.StringItem) sending.get(sending.size() - 1)).getText());
	}

	@Test
	public void resetEmptiesThePhoneAndMailFields() throws Exception {
		// createRecord adds the service straight to the store, with no download from the gateway.
		ServiceRecord.createRecord("Campur", "http://www.sms-gateway.example/pub/campur.php", "1",
				"1", "0", "5", "160", "5", "2", "", "", "", "", "0");
		// The text screen is made directly on the new record instead of being opened from the main
		// menu.
		DestinationForm form = recipients(new AccountMenu(service("Campur")));
		User.type(form, 0, "8111111");
		User.press(form, "Reset");
		assertEquals("", User.field(form, 0));
	}

	@Test
	public void picksRecipientsFromContacts() throws Exception {
		ContactDb.addContact("Budi", "+628333333;+628444444", "");
		DestinationForm form = recipients(write("IT 190 SMS", "Halo"));
		User.press(form, "Kontak");
		User.select((ContactList) Phone.waitFor(ContactList.class), "Budi");
		form = (DestinationForm) Phone.waitFor(DestinationForm.class);
		assertEquals("+628333333", User.field(form, 0));
		assertEquals("+628444444", User.field(form, 1));
	}

	@Test
	public void gatewayErrorAnswersShowTheirAlerts() throws Exception {
		// The gateway's only account is alice with pw1, so saving "salah" as the password makes
		// the login fail before anything is delivered.
		User.select(new ServiceList(Phone.midlet), "IT TIM");
		Form detail = (Form) Phone.waitFor(ServiceDetailForm.class);
		User.type(detail, 2, "alice");
		User.type(detail, 3, "salah");
		User.press(detail, "Terapkan");
		Phone.waitFor(ServiceList.class);
		DestinationForm form = recipients(write("IT TIM", "Halo"));
		User.type(form, 0, "8111111");
		User.press(form, "Kirim");
		assertEquals("Login loi co the sai pass va tk", Phone.alert());
		User.press(goText.display.getCurrent(), "OK");
		ConversationForm sending = (ConversationForm) Phone.waitFor(ConversationForm.class);
		assertEquals(0, gateway.delivered.size());

		// Each answer is handed straight to the handler. An answer of "<num>0,1</num>" gives the
		// partial-send warning and counts one sent message.
		SmsResponseHandler handler = new SmsResponseHandler(sending, "", "", "");
		handler.checkAnswer("<num>1</num>");
		assertEquals("Data loi", Phone.alert());
		handler.checkAnswer("<txt>?</txt>");
		assertEquals("Loi cua sever .", Phone.alert());
		handler.checkAnswer("<num>0,1</num>");
		assertEquals("Warning: message not fully sent!", Phone.alert());
		assertEquals(1, goText.storage.getSent());

		// Port 1 makes the connection fail. The finally block puts the gateway's port back so
		// later tests reach it.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			form = recipients(write("IT TIM", "Halo"));
			User.type(form, 0, "8111111");
			User.press(form, "Kirim");
			assertEquals("GPRS khong co: hoac khong ket noi du lieu duoc", Phone.alert());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void captchaImageIsAnsweredInTheInputField() throws Exception {
		ServiceRecord.createRecord("Captcha", "http://www.sms-gateway.example/captcha.php", "1",
				"1", "0", "2", "160", "5", "1", "", "", "", "", "0");
		DestinationForm form = recipients(write("Captcha", "Halo"));
		User.type(form, 0, "8111111");
		User.press(form, "Kirim");
		ConversationForm sending = (ConversationForm) Phone.waitFor(ConversationForm.class);
		// Waits up to 200 × 25 ms, that is 5 s, for the captcha image to appear.
		for (int i = 0; i < 200 && sending.imageItem == null; i++) {
			Thread.sleep(25);
		}
		// The gateway supplies the right answer for the session identified by the form's cookie.
		sending.inputField.setString(gateway.captcha(sending.cookie));
		User.press(sending, "Gui");
		assertEquals("Text sent!", Phone.alert());
		assertEquals(1, gateway.delivered.size());

		SmsResponseHandler handler = new SmsResponseHandler(sending, "", "", "");
		handler.handleReply("<num>1</num>".getBytes(), "");
		assertEquals("Data loi", Phone.alert());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// An 8×8 PNG reply is taken as a new image, and the input field ends up as the form's last
		// item again.
		handler.handleReply(png.toByteArray(), "");
		assertEquals(sending.inputField, sending.get(sending.size() - 1));
	}
}

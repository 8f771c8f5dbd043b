package org.renvenia;

import java.util.Vector;

/**
 * The message being prepared for one service: its text and the list of recipients, phone numbers
 * and e-mail addresses, that the recipients screen builds.
 */
final class ContactBook implements TextSource {
	private final Vector targets = new Vector();
	private String text = "";

	/**
	 * Starts the list anew; the screen adds every accepted entry after this.
	 */
	public void buildList() {
		targets.removeAllElements();
	}

	/**
	 * Adds a number, returning how many recipients the list holds, or -1 when it is not a number
	 * with an international lead ("+" or "00").
	 */
	public int addPhone(String number) {
		if (!(number.startsWith("+") || number.startsWith("00")) || !ContactDb.isNumber(number)) {
			return -1;
		}
		return add(number);
	}

	/**
	 * Adds an address, returning how many recipients the list holds, or -1 when it has no name
	 * before its '@' or no '.' in the domain after it.
	 */
	public int addEmail(String address) {
		int at = address.indexOf('@');
		if (at < 1 || address.indexOf('.', at) < at + 2 || address.endsWith(".")
				|| address.indexOf(' ') != -1) {
			return -1;
		}
		return add(address);
	}

	private int add(String target) {
		if (!targets.contains(target)) {
			targets.addElement(target);
		}
		return targets.size();
	}

	public String[] getTargets() {
		String[] result = new String[targets.size()];
		targets.copyInto(result);
		return result;
	}

	/**
	 * The message can go through the service when it has text whose weighted length fits the
	 * service and between one recipient and as many as the service takes.
	 */
	public boolean isValid(ServiceRecord service) {
		return text.length() > 0
				&& TextUtil.measureLength(text, service) <= service.getAvailableLength()
				&& targets.size() > 0 && targets.size() <= service.getInt(8);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

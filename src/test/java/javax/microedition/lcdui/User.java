package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Acts on a screen as the phone's user does: the screen's own command listener gets the command.
 * It lies in the lcdui package to reach the commands a screen holds.
 */
public class User {
	public static void press(Displayable d, String label) {
		Vector commands = d.getCommands();
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				d.getCommandListener().commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d.getTitle());
	}

	/** Moves to the row that shows the given text. */
	public static void highlight(List list, String row) {
		int index = 0;
		while (!list.getString(index).equals(row)) {
			index++;
		}
		list.setSelectedIndex(index, true);
	}

	/** Moves to the row that shows the given text and selects it. */
	public static void select(List list, String row) {
		highlight(list, row);
		list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
	}

	/** Types into the text field at the given place of a form. */
	public static void type(Form form, int index, String text) {
		((TextField) form.get(index)).setString(text);
	}

	public static String field(Form form, int index) {
		return ((TextField) form.get(index)).getString();
	}
}

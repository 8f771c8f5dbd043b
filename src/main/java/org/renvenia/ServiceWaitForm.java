/*
 * Shows a wait message titled with the service's field 0 while a ServiceConfigTask for that
 * service runs on a separate thread.
 */
package org.renvenia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ServiceWaitForm extends Form implements CommandListener {

	private final ServiceListForm listScreen;
	private Command backCommand;
	private ServiceRecord service;

	public ServiceWaitForm(ServiceListForm list, ServiceRecord service) {
		super(service.getString(0));

		listScreen = list;
		this.service = service;

		backCommand = new Command("Trở lại", Command.BACK, 2);
		addCommand(backCommand);
		setCommandListener(this);

		append("Chờ đợi máy chủ xác nhận cấu hình!\n");
		goText.display.setCurrent(this);

		// Load the configuration in the background
		ServiceConfigTask loader = new ServiceConfigTask(goText.currentScreen.midlet, service, this);
		// Started after setCurrent, so the message is on screen first; the constructor does not
		// wait for the task.
		new Thread(loader).start();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			// A new list is built, and its constructor displays itself; listScreen is not shown
			// again.
			new ServiceListForm();
		}
	}
}

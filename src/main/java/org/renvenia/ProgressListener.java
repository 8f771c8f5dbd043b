/*
 * The progress screen of a ConfigTask: a gauge under the given text. Making one shows it, hands
 * it to the task and runs the task on its own thread; when run returns, the task is attached to
 * the midlet, which shows the next screen.
 */
package org.renvenia;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class ProgressListener extends Form implements Runnable {
	private final ConfigTask task;
	private final goText midlet;
	private final Gauge gauge;

	public ProgressListener(ConfigTask task, goText midlet, String text) {
		super("");
		this.task = task;
		this.midlet = midlet;
		gauge = new Gauge(text, false, 100, 0);
		append(gauge);
		goText.display.setCurrent(this);
		task.setProgressListener(this);
		new Thread(this).start();
	}

	public final void setProgress(int percent) {
		gauge.setValue(percent);
	}

	public final void run() {
		task.run();
		task.attach(midlet);
	}
}

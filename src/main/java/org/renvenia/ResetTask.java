/*
 * Empties the services, messages, autosaved message, options and contacts record stores in turn,
 * yielding between each, then reports 100 percent; attach then selects screen 1 and refreshes the
 * main GUI.
 */
package org.renvenia;

public final class ResetTask implements ConfigTask {
	private ProgressListener progressListener = null;

	public ResetTask(goText mainGui, goText parent) {

	}
	public final void run() {
		// Without a listener, run returns before any store is reset.
		if (progressListener == null) {
			return;
		}
		progressListener.setProgress(0);
		RecordHelper.resetStore("_services");
		progressListener.setProgress(0);
		Thread.yield();
		RecordHelper.resetStore("_messages");
		progressListener.setProgress(0);
		Thread.yield();
		RecordHelper.resetStore("_autosaved_message");
		progressListener.setProgress(0);
		Thread.yield();
		RecordHelper.resetStore("_options");
		progressListener.setProgress(0);
		Thread.yield();
		RecordHelper.resetStore("_contacts");
		progressListener.setProgress(0);
		Thread.yield();
		// Progress stays at 0 through every reset and reaches 100 only here.
		progressListener.setProgress(100);
	}
	public final void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}
	public final void attach(goText mainGui) {
		goText.currentScreen.setSelectedIndex(1, true);
		goText.currentScreen.refresh();
	}
}

/*
 * Reorders the service entries from goText.services and rewrites the "_services" record store to
 * match. A swapFrom of -1 rotates the list one step left, a swapTo of -1 rotates it one step
 * right, and otherwise the two given positions trade places. run does nothing until
 * setProgressListener supplies a listener; attach then opens a ServiceList.
 */
package org.renvenia;

import javax.microedition.rms.RecordStore;

public final class ShuffleTask implements ConfigTask {
	private int swapFrom, swapTo;
	private ServiceRecord[] entries;
	private ProgressListener progressListener;
	
	public ShuffleTask(int swapFrom, int swapTo, goText mainGui) {
		this.swapFrom = swapFrom;
		this.swapTo = swapTo;
		entries = goText.services;
		progressListener = null;
	}
	
	public final void run() {
		if (progressListener == null) {
			return;
		}
		int incr = 0;
		// Per-entry progress step; with 4 entries, 20/4 gives 5, so each copy adds 5 and each
		// write adds 20.
		int perc = ((20/entries.length)%10);
		progressListener.setProgress(0);
		ServiceRecord[] newEntries = new ServiceRecord[entries.length];
		if (swapFrom == -1) {
			for(int i=0; i<entries.length-1; ++i) {
				newEntries[i] = entries[i+1];
				progressListener.setProgress(incr+=perc);
				Thread.yield();
			}
			newEntries[entries.length-1] = entries[0];
		} else if (swapTo == -1) {
			for(int i=1; i<entries.length; ++i) {
				newEntries[i] = entries[i-1];
				progressListener.setProgress(incr+=perc);
				Thread.yield();
			}
			newEntries[0] = entries[entries.length-1];
		} else {
			for(int i=0; i<entries.length; ++i) {
				newEntries[i] = entries[i];
				if (i == swapFrom) {
					newEntries[i] = entries[swapTo];
				} else if (i == swapTo) {
					newEntries[i] = entries[swapFrom];
				}
				progressListener.setProgress(incr+=perc);
				Thread.yield();
			}
		}
		/* reload recordstore */
		try {
			RecordStore.deleteRecordStore("_services");
		} catch (Exception e) {
			/* ignore me! */
		} finally {
			// Runs whether or not the delete succeeded, so ServiceRecord is reloaded before any
			// record is added.
			ServiceRecord.reload();
		}
		/* add records in reverse */
		for(int i=newEntries.length-1; i>=0; i--) {
			ServiceRecord.addRecord(newEntries[i].serialize());
			// Shift binds tighter than +=, so each write adds four times perc.
			progressListener.setProgress(incr+=perc<<2);
			Thread.yield();
		}
		progressListener.setProgress(100);
	}
	public final void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}
	public final void attach(goText mainGui) {
		new ServiceList(mainGui);
	}
}

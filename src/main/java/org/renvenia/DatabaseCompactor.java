package org.renvenia;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The RMS cleanup run at start: every store of the program is written anew with its records in
 * record id order, which drops the space deleted records leave behind. The run count starts over
 * afterwards, and attach shows the screen the start would have shown.
 */
final class DatabaseCompactor implements ConfigTask {
	private static final String[] STORES = { "_services", "_contacts", "_messages",
			"_autosaved_message", "_options" };

	private ProgressListener progressListener;

	public DatabaseCompactor(goText mainGui, goText parent) {
	}

	public void run() {
		for (int i = 0; i < STORES.length; i++) {
			compact(STORES[i]);
			progressListener.setProgress((i + 1) * 100 / STORES.length);
			Thread.yield();
		}
		ServiceRecord.reload();
		ContactDb.loadAll();
		goText.storage.setRunCount(1);
	}

	private static void compact(String name) {
		Vector records = new Vector();
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(name, false);
			int[] ids = new int[r.getNumRecords()];
			RecordEnumeration re = r.enumerateRecords(null, null, false);
			for (int i = 0; re.hasNextElement(); i++) {
				ids[i] = re.nextRecordId();
			}
			re.destroy();
			// ascending ids keep the order in which the records were added
			for (int i = 0; i < ids.length; i++) {
				for (int j = i + 1; j < ids.length; j++) {
					if (ids[j] < ids[i]) {
						int t = ids[i];
						ids[i] = ids[j];
						ids[j] = t;
					}
				}
				records.addElement(r.getRecord(ids[i]));
			}
			r.closeRecordStore();
			r = null;
			RecordStore.deleteRecordStore(name);
			r = RecordStore.openRecordStore(name, true);
			for (int i = 0; i < records.size(); i++) {
				byte[] data = (byte[]) records.elementAt(i);
				r.addRecord(data, 0, data == null ? 0 : data.length);
			}
		} catch (Exception e) {
			// a store that does not exist has nothing to compact
		} finally {
			try {
				r.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	public void attach(goText midlet) {
		midlet.showCurrentScreen();
	}
}

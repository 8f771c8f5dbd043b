/*
 * Record store helpers shared by the tasks that empty the stores.
 */
package org.renvenia;

import javax.microedition.rms.RecordStore;

final class RecordHelper {
	/**
	 * Deletes the named store, so the next open finds it empty; a store that does not exist is
	 * left as it is.
	 */
	static void resetStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}
}

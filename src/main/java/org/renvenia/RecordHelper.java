/*
 * Record store helpers shared by the tasks that empty the stores and the classes that delete a
 * record.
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

	/**
	 * Deletes one record of the named store; a store or record that does not exist is left as it
	 * is.
	 */
	static void deleteRecord(String name, int id) {
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(name, false);
			r.deleteRecord(id);
		} catch (Exception e) {
		} finally {
			try {
				r.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}

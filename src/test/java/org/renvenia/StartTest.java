/*
 * Checks start-up on emptied stores: the default services are stored and the main menu is shown. A
 * tenth run, with a gap left in the services store, is also tested.
 */
package org.renvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartStoresDefaultServicesAndShowsMainMenu() throws Exception {
		Phone.fresh();
		assertTrue(Phone.waitFor(MainMenu.class) == goText.currentScreen);
		assertEquals(8, goText.services.length);
		RecordStore r = RecordStore.openRecordStore("_services", false);
		assertEquals(8, r.getNumRecords());
		r.closeRecordStore();
		// The run count starts at 1 in Storage and reads 2 after the first start.
		assertEquals(2, goText.storage.getRunCount());
	}

	@Test
	public void tenthRunCompactsStoresThenShowsMainMenu() throws Exception {
		Phone.fresh();
		RecordStore r = RecordStore.openRecordStore("_services", false);
		// Deleting record 1 leaves a gap in the record IDs. A run count of 9 makes the restart the
		// tenth run.
		r.deleteRecord(1);
		r.closeRecordStore();
		goText.storage.setRunCount(9);
		Phone.restart();
		Phone.waitFor(MainMenu.class);
		// A new Storage reads the stored options again, so the run count of 1 is the value that
		// was written.
		assertEquals(1, new Storage().getRunCount());
		r = RecordStore.openRecordStore("_services", false);
		assertEquals(7, r.getNumRecords());
		// The next ID is 8, so the seven records were rewritten with IDs 1 to 7 and no gap.
		assertEquals(7, r.getNextRecordID() - 1);
		r.closeRecordStore();
	}
}

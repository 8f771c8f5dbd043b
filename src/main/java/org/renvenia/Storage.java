package org.renvenia;

import javax.microedition.rms.RecordStore;

/**
 * Settings kept in RMS: one ';'-separated record in the "_options" record store, read once when
 * the object is made and written again by every setter. A missing store or record gives the
 * defaults.
 */
public final class Storage {
	private static final String STORE = "_options";

	private long lastRunTime = 0;
	private int runCount = 1;
	private String countryPrefix = "+62";
	private int sent = 0;
	private int hasProxyRedirect = 0;
	private int connectionMethod = 0;
	private int reorderMode = 0;

	public Storage() {
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(STORE, true);
			if (r.getNumRecords() > 0) {
				String[] f = TextUtil.split(new String(r.getRecord(1)), ";");
				lastRunTime = Long.parseLong(f[0]);
				runCount = Integer.parseInt(f[1]);
				countryPrefix = f[2];
				sent = Integer.parseInt(f[3]);
				hasProxyRedirect = Integer.parseInt(f[4]);
				connectionMethod = Integer.parseInt(f[5]);
				reorderMode = Integer.parseInt(f[6]);
			}
		} catch (Exception e) {
		} finally {
			try {
				r.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	private void save() {
		String data = lastRunTime + ";" + runCount + ";" + countryPrefix + ";" + sent + ";"
				+ hasProxyRedirect + ";" + connectionMethod + ";" + reorderMode;
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(STORE, true);
			if (r.getNumRecords() > 0) {
				r.setRecord(1, data.getBytes(), 0, data.getBytes().length);
			} else {
				r.addRecord(data.getBytes(), 0, data.getBytes().length);
			}
		} catch (Exception e) {
		} finally {
			try {
				r.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public long getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunTime(long time) {
		lastRunTime = time;
		save();
	}

	public int getRunCount() {
		return runCount;
	}

	public void setRunCount(int count) {
		runCount = count;
		save();
	}

	/**
	 * Put in front of a number that has no international lead ("+" or "00").
	 */
	public String getCountryPrefix() {
		return countryPrefix;
	}

	/**
	 * Messages sent through every service since the store was made.
	 */
	public int getSent() {
		return sent;
	}

	public void addSent(int count) {
		sent += count;
		save();
	}

	/**
	 * 1 once a connection was seen to be redirected by a proxy; sends then load the dummy page
	 * first.
	 */
	public int getHasProxyRedirect() {
		return hasProxyRedirect;
	}

	public void setHasProxyRedirect(int value) {
		hasProxyRedirect = value;
		save();
	}

	/**
	 * 1 sends requests as GET, any other value as POST.
	 */
	public int getConnectionMethod() {
		return connectionMethod;
	}

	/**
	 * 0 moves a service by swapping two records, any other value rewrites the whole store.
	 */
	public int getReorderMode() {
		return reorderMode;
	}

	public void setReorderMode(int mode) {
		reorderMode = mode;
		save();
	}
}

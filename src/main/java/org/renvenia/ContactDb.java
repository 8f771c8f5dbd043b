/*
 * One contact or group from the "_contacts" record store, kept as "<na>name</na><nu>phones</nu>
 * <em>email</em>". A group is an entry whose phones hold several numbers joined by ';'. Every
 * write reloads all entries into goText.contacts, so callers re-read that array after a change.
 */
package org.renvenia;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ContactDb {
    public String name;
    public String phones;
    public String email;
    private int recordId;

    public ContactDb(String data) {
        this.name = TextUtil.extractTag(data, "na");
        this.phones = TextUtil.extractTag(data, "nu");
        this.email = TextUtil.extractTag(data, "em");
    }

    public boolean isGroup() {
        return phones.indexOf(";") != -1;
    }

    public int getRmsId() {
        return recordId;
    }

    /**
     * Reads every entry of the store into goText.contacts; a store that cannot be read gives an
     * empty array.
     */
    public static void loadAll() {
        ContactDb[] result = new ContactDb[0];
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore("_contacts", true);
            result = new ContactDb[r.getNumRecords()];
            RecordEnumeration re = r.enumerateRecords(null, null, false);
            for (int i = 0; re.hasNextElement(); i++) {
                int id = re.nextRecordId();
                result[i] = new ContactDb(new String(r.getRecord(id)));
                result[i].recordId = id;
            }
            re.destroy();
        } catch (Exception e) {
            result = new ContactDb[0];
        } finally {
            try {
                r.closeRecordStore();
            } catch (Exception e) {
            }
        }
        goText.contacts = result;
    }

    /**
     * Returns the new record id, 0 when the name is empty, there is neither phone nor email, or a
     * phone is not a number, -2 when another entry has the name and -1 when the store fails.
     */
    public static int addContact(String name, String phones, String email) {
        return write(0, name, phones, email);
    }

    public int update(String name, String phones, String email) {
        return write(recordId, name, phones, email);
    }

    public static void remove(int id) {
        RecordHelper.deleteRecord("_contacts", id);
        loadAll();
    }

    private static int write(int id, String name, String phones, String email) {
        name = name.trim();
        phones = phones.trim();
        email = email.trim();
        if (name.length() == 0 || (phones.length() == 0 && email.length() == 0)) {
            return 0;
        }
        String[] numbers = TextUtil.split(phones, ";");
        for (int i = 0; i < numbers.length; i++) {
            if (!isNumber(numbers[i])) {
                return 0;
            }
        }
        for (int i = 0; i < goText.contacts.length; i++) {
            if (goText.contacts[i].name.equals(name) && goText.contacts[i].recordId != id) {
                return -2;
            }
        }
        byte[] data = ("<na>" + name + "</na><nu>" + phones + "</nu><em>" + email + "</em>").getBytes();
        RecordStore r = null;
        int result = -1;
        try {
            r = RecordStore.openRecordStore("_contacts", true);
            if (id > 0) {
                r.setRecord(id, data, 0, data.length);
                result = id;
            } else {
                result = r.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            result = -1;
        } finally {
            try {
                r.closeRecordStore();
            } catch (Exception e) {
            }
            loadAll();
        }
        return result;
    }

    /**
     * A number is digits, optionally after one leading '+'.
     */
    static boolean isNumber(String number) {
        int start = number.startsWith("+") ? 1 : 0;
        if (number.length() <= start) {
            return false;
        }
        for (int i = start; i < number.length(); i++) {
            if (number.charAt(i) < '0' || number.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}

/*
 * Each instance holds one service as an array of strings with typed access by field index. Every
 * write builds the full 22-field string, checks it with isValidRecord, stores it, and then reloads
 * all records into goText.services. Existing ServiceRecord objects keep their old fields, so
 * callers must re-read goText.services after any change. Static helpers load, insert, delete and
 * swap records and track the default service, the record whose field 18 is 1.
 */
package org.renvenia;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A service definition, stored as a ';'-separated record of 22 fields in the "_services" record store.
 */
public final class ServiceRecord {
    /**
     * RecordStore id of the backing record, set at load and used as the target of every save.
     */
    private int recordId;
    private String[] fields;

    private ServiceRecord(String data, int recordId) {
        this.fields = TextUtil.split(data, ";");
        this.recordId = recordId;
    }

    public String serialize() {
        // Rejoins the fields with ';' and no trailing separator, e.g. {"a","b","c"} gives "a;b;c";
        // swapRecords uses this to copy a record's contents.
        String result = "";
        for (int i = 0; i < fields.length - 1; i++) {
            result += (fields[i] + ";");
        }
        result += fields[fields.length - 1];
        return result;
    }

    public int getAvailableLength() {
        // Field 9 minus the length of field 13 plus one separator when field 13 is not empty: 160
        // and "abc" give 160 - 4 = 156, and an empty field 13 leaves 160.
        return getInt(9) - (getString(13).length() > 0 ? getString(13).length() + 1 : 0);
    }

    public int getInt(int offset) {
        // Only a missing index falls back to 0; a field that is present but not numeric throws
        // NumberFormatException to the caller.
        int result;
        try {
            result = Integer.parseInt(fields[offset]);
        } catch(ArrayIndexOutOfBoundsException e) {
            result = 0;
        }
        return result;
    }

    public String getString(int offset) {
        String result;
        try {
            result = fields[offset];
        } catch(ArrayIndexOutOfBoundsException e) {
            result = "";
        }
        return result;
    }

    public int save(String name, String url,
                           int userMode, String user, int passMode,
                           String pass, int nickMode, String nick,
                           int recipients, int length, int dayLimit,
                           int dayCount, int targetFormat, String list,
                           String templateStart, String prefix, String weightedKeys,
                           String keyWeights, int isDefault, String cookie,
                           int monthLimit, int monthCount) {

        // When field 12 is 2, the value written to field 8 is forced to 2 whatever was passed.
        if (targetFormat == 2) {
            recipients = 2;
        }
        String str;

        // Arguments are written in parameter order, so a value's place in this chain is its field
        // index: name is field 0, list is field 13, monthCount is field 21.
        str = name + ";" + url;
        str +=  ";" + userMode;
        str +=  ";" + user;
        str +=  ";" + passMode;
        str +=  ";" + pass;
        str +=  ";" + nickMode;
        str +=  ";" + nick;
        str +=  ";" + recipients;
        str +=  ";" + length;
        str +=  ";" + dayLimit;
        str +=  ";" + dayCount;
        str +=  ";" + targetFormat;
        str +=  ";" + list;
        str +=  ";" + templateStart;
        str +=  ";" + prefix;
        str +=  ";" + weightedKeys;
        str +=  ";" + keyWeights;
        str +=  ";" + isDefault;
        str +=  ";" + cookie;
        str +=  ";" + monthLimit;
        str +=  ";" + monthCount;


        // Returns recordId on success and -1 if the store write fails. It returns 0 if validation
        // rejects the string, and then nothing is written.
        return updateRecord(str,recordId);
    }

    public int addSent(int sent, String cookie) {
        // A count advances only when its limit is set. With field 10 = 1, field 11 = 5 and sent
        // 3, the new field 11 is 8; with field 10 = 0 it becomes 0. Fields 20 and 21 follow the
        // same rule, and cookie replaces field 19.
        int dayCount = (getInt(10) > 0) ? (getInt(11) + sent) : 0,
            monthCount = (getInt(20) > 0) ? (getInt(21) + sent) : 0;

        int r = save(getString(0), getString(1),
                   getInt(2), getString(3),
                   getInt(4), getString(5),
                   getInt(6), getString(7),
                   getInt(8), getInt(9),
                   getInt(10), dayCount,
                   getInt(12), getString(13),
                   getString(14), getString(15),
                   getString(16), getString(17),
                   getInt(18), cookie,
                   getInt(20), monthCount);

        // Returns field 11 of this object, which still holds the value from before the save
        // because the reload only replaces the objects in goText.services.
        if (r > 0)
            return getInt(11);
        else
            return -1;
    }

    public int setDefault(boolean value) {
        // Rewrites the record with field 18 set to 1 or 0 and every other field unchanged.
        int isDefault = (value == true ? 1 : 0);
        int r = save(getString(0), getString(1),
                           getInt(2), getString(3),
                           getInt(4), getString(5),
                           getInt(6), getString(7),
                           getInt(8), getInt(9),
                           getInt(10), getInt(11),
                           getInt(12), getString(13),
                           getString(14), getString(15),
                           getString(16), getString(17),
                           isDefault, getString(19),
                           getInt(20), getInt(21));

        if (r > 0)
            return 1;
        else
            return -1;
    }

   public int resetCounters(boolean keepMonth) {
           // Resets field 11 to 0, and keeps field 21 only when keepMonth is true, otherwise
           // zeroing it. On success it returns this object's field 11 from before the save.
           int r = save(getString(0), getString(1),
                   getInt(2), getString(3),
                   getInt(4), getString(5),
                   getInt(6), getString(7),
                   getInt(8), getInt(9),
                   getInt(10), 0, getInt(12),
                   getString(13), getString(14),
                   getString(15), getString(16),
                   getString(17), getInt(18),
                   getString(19), getInt(20),
                   (keepMonth == true ?
                   getInt(21) : 0));

        if (r > 0)
            return getInt(11);
        else
            return -1;
   }

    /**
     * Sets the day counter (field 11) to the count the gateway reports.
     */
    public int setSrm(int value) {
        return setCounter(11, value);
    }

    /**
     * Sets the month counter (field 21) to the count the gateway reports.
     */
    public int setSrmm(int value) {
        return setCounter(21, value);
    }

    private int setCounter(int offset, int value) {
        // This object may predate the last save, so the record's current fields are taken from
        // goText.services when it holds the same record id.
        String[] current = fields;
        for (int i = 0; i < goText.services.length; i++) {
            if (goText.services[i].recordId == recordId) {
                current = goText.services[i].fields;
            }
        }
        ServiceRecord copy = new ServiceRecord("", recordId);
        copy.fields = new String[current.length];
        System.arraycopy(current, 0, copy.fields, 0, current.length);
        copy.fields[offset] = String.valueOf(value);
        return updateRecord(copy.serialize(), recordId);
    }

    public int getId() {
        return recordId;
    }

    public boolean isComplete() {

        // The pairs (2,3), (4,5) and (6,7) each hold a mode and a value; mode 1 requires the value
        // to be non-empty, and other modes accept an empty value.
        if (getInt(2) == 1 && getString(3).length() < 1)
            return false;

        if (getInt(4) == 1 && getString(5).length() < 1)
            return false;

        if (getInt(6) == 1 && getString(7).length() < 1)
            return false;

        return true;
    }



    private static ServiceRecord[] loadAll() {
        ServiceRecord[] services = new ServiceRecord[0];
        RecordStore r = null;
        RecordEnumeration re = null;

        try {
            // Opening with create set to true makes a missing store empty instead of failing. The
            // array is sized from getNumRecords before enumeration. Any exception is swallowed,
            // returning what was filled so far, or the empty array; if the open failed, the close
            // below fails on null and is swallowed too.
            r = RecordStore.openRecordStore("_services", true);
            int numRecords = r.getNumRecords();

            if (numRecords > 0) {
                services = new ServiceRecord[numRecords];
                int recordId = 0; int i = 0;
                re = r.enumerateRecords(null, null, true);
                while (re.hasNextElement()) {
                  recordId = re.nextRecordId();
                  services[i] = new ServiceRecord(new String(r.getRecord(recordId)), recordId);
                  i += 1;
                }
                re.destroy();
            }

        } catch (Exception e) {
        } finally {
            try {
                r.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return services;
    }

    private static boolean isValidRecord(String data) {
        String[] tokens = TextUtil.split(data, ";");
        boolean result = true;

        // The string must have exactly 22 fields, a non-empty field 0 and a field 1 of at least 8
        // chars. Fields 2, 4, 6 and 12 must each be "0", "1" or "2". Fields 8, 10 and 11 must be
        // non-negative integers and field 9 an integer of at least 1.
        if (tokens.length != 22)
            result = false;
        else if (tokens[0].length() < 1)
            result = false;
        else if (tokens[1].length() < 8)
            result = false;
        else if (!tokens[2].equals("0") && !tokens[2].equals("1") && !tokens[2].equals("2"))
            result = false;
        else if (!tokens[4].equals("0") && !tokens[4].equals("1") && !tokens[4].equals("2"))
            result = false;
        else if (!tokens[6].equals("0") && !tokens[6].equals("1") && !tokens[6].equals("2"))
            result = false;
        else {
            try {
                if (Integer.parseInt(tokens[8]) < 0) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }

            try {
                if (Integer.parseInt(tokens[9]) < 1) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }

            try {
                if (Integer.parseInt(tokens[10]) < 0) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
            try {
                if (Integer.parseInt(tokens[11]) < 0) {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
            if (!tokens[12].equals("0") && !tokens[12].equals("1") && !tokens[12].equals("2"))
                result = false;
        }
        return result;
    }

    public static int createRecord(String name, String url,
                                   String userMode, String passMode, String nickMode,
                                   String recipients, String length, String dayLimit,
                                   String targetFormat, String templateStart, String prefix,
                                   String weightedKeys, String keyWeights, String monthLimit) {
        // name and prefix are stored untrimmed; every other text argument is trimmed.
        userMode = userMode.trim();
        passMode = passMode.trim();
        nickMode = nickMode.trim();
        recipients = recipients.trim();
        length = length.trim();
        dayLimit = dayLimit.trim();
        targetFormat = targetFormat.trim();
        templateStart = templateStart.trim();
        weightedKeys = weightedKeys.trim();
        keyWeights = keyWeights.trim();
        monthLimit = monthLimit.trim();

        // Each argument goes to the field save gives its name: url to field 1, userMode to 2,
        // passMode to 4, nickMode to 6 and recipients to 8. length goes to 9, dayLimit to 10,
        // targetFormat to 12, templateStart to 14, prefix to 15, weightedKeys to 16, keyWeights
        // to 17 and monthLimit to 20. Fields 3, 5, 7, 13 and 19 are empty, and 11, 18 and 21 are
        // 0, so a new service is never the default.
        String commandStr = name + ";" + url + ";"
                            + userMode + ";"
                            + ";" + passMode + ";"
                            + ";" + nickMode + ";"
                            + ";" + recipients;

        commandStr += ";" + length + ";" + dayLimit + ";"
                            + "0";
        commandStr += ";" + targetFormat + ";"
                            + ";" + templateStart + ";" + prefix + ";" + weightedKeys
                            + ";" + keyWeights + ";0" + ";"
                            + "" + ";" + monthLimit + ";0";
        // The arguments landing in fields 2, 4, 6, 8, 9 and 10 must pass the checks of
        // isValidRecord, or the call returns 0 without storing anything.
        return insertRecord(commandStr);
    }

    private static int insertRecord(String indata) {
        int result = 0;
        RecordStore r = null;

        if (isValidRecord(indata)) {
            try {
                r = RecordStore.openRecordStore("_services", true);
                // Returns the new record id on success, -1 on a store error and 0 for an invalid
                // string; the reload in finally runs only for valid input.
                result = r.addRecord(indata.getBytes(), 0, indata.getBytes().length);
            } catch (Exception e) {
                result = -1;
            } finally {
                try {
                    r.closeRecordStore();
                } catch (Exception e) {
                }
                goText.services = loadAll();
            }
        }
        return result;
    }

    private static int updateRecord(String indata, int recordId) {
        int result = 0;
        RecordStore r = null;

        if (isValidRecord(indata)) {
            try {
                r = RecordStore.openRecordStore("_services", true);
                r.setRecord(recordId, indata.getBytes(), 0, indata.getBytes().length);
                result = recordId;
            } catch (Exception e) {
                result = -1;
            } finally {
                try {
                    r.closeRecordStore();
                } catch (Exception e) {
                }
                goText.services = loadAll();
            }
        }
        return result;
    }

    public static int deleteRecord(int recordId) {
        RecordStore r = null;
        try {
            // Opens without create, so a missing store makes the call return -1; the reload in
            // finally runs on every path.
            r = RecordStore.openRecordStore("_services", false);
            r.deleteRecord(recordId);
            return recordId;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                r.closeRecordStore();
            } catch (Exception e) {
            }
            goText.services = loadAll();
        }
    }

    public static boolean containsName(String serviceName) {
        for (int i = 0; i < goText.services.length; i++) {
            if (goText.services[i].getString(0).equals(serviceName))
                return true;
        }
        return false;
    }

    public static void swapRecords(ServiceRecord s1, ServiceRecord s2) {
        // Both records are serialised before either write, so the second write still copies the
        // original contents; afterwards each record id holds the other's data.
        int s1recordId = s1.recordId;
        String s1serializeMsg = s1.serialize();

        int s2recordId = s2.recordId;
        String s2serializeMsg = s2.serialize();

        updateRecord(s1serializeMsg, s2recordId);
        updateRecord(s2serializeMsg, s1recordId);
    }

    public static void reload() {
        goText.services = loadAll();
    }

    public static void clearDefault() {

           int index = findDefaultIndex();
           // Only the default that was found is rewritten; with none, the store is not touched and
           // goText.services is left as is.
           if (index != -1) {
               goText.services[index].setDefault(false);
           }
    }

    /**
     * Scans the whole array and returns the last index whose field 18 is 1, or -1 if there is
     * none.
     */
    public static int findDefaultIndex() {
            int index = -1;
            for (int i = 0; i < goText.services.length; i++) {
                if (goText.services[i].getInt(18) == 1) {
                   index = i;
                }
           }

           return index;
    }

    static int addRecord(String s) {
        return insertRecord(s);
    }

}

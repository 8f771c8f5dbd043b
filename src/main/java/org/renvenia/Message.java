package org.renvenia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A message: its text, its recipients and its status, 0 while it is being written, 1 once saved
 * and 2 once sent. Saved and sent messages are records of the "_messages" store; the status is
 * the folder a message is listed in.
 */
public final class Message {
    private String text;
    private String[] targets;
    private int status;
    private int recordId = 0;

    public Message(ContactBook book) {
        this.text = book.getText();
        this.targets = book.getTargets();
        this.status = 0;
    }

    /**
     * A copy that is not tied to the stored record, so changing it leaves the store as it is.
     */
    public Message(Message message) {
        this.text = message.text;
        this.targets = message.targets;
        this.status = message.status;
    }

    private Message(byte[] data, int recordId) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        this.status = in.readInt();
        this.text = in.readUTF();
        this.targets = TextUtil.split(in.readUTF(), ";");
        this.recordId = recordId;
    }

    /**
     * The stored messages whose status is the given mode: 1 the saved ones, 2 the sent ones.
     */
    public static Message[] forMode(int mode) {
        Vector found = new Vector();
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore("_messages", true);
            RecordEnumeration re = r.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                Message m = new Message(r.getRecord(id), id);
                if (m.status == mode) {
                    found.addElement(m);
                }
            }
            re.destroy();
        } catch (Exception e) {
        } finally {
            try {
                r.closeRecordStore();
            } catch (Exception e) {
            }
        }
        Message[] result = new Message[found.size()];
        found.copyInto(result);
        return result;
    }

    public String text() {
        return text;
    }

    public String[] targets() {
        return targets;
    }

    public int status() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stores the message in the saved folder.
     */
    public int save() {
        return store(1);
    }

    /**
     * Stores the message in the sent folder; the compose screen then hands its text to the
     * gateway.
     */
    public int send() {
        return store(2);
    }

    private int store(int newStatus) {
        status = newStatus;
        String joined = "";
        for (int i = 0; i < targets.length; i++) {
            joined += (i > 0 ? ";" : "") + targets[i];
        }
        RecordStore r = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(status);
            out.writeUTF(text);
            out.writeUTF(joined);
            byte[] data = bytes.toByteArray();
            r = RecordStore.openRecordStore("_messages", true);
            recordId = r.addRecord(data, 0, data.length);
        } catch (Exception e) {
            recordId = -1;
        } finally {
            try {
                r.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return recordId;
    }

    public void delete() {
        RecordHelper.deleteRecord("_messages", recordId);
    }
}

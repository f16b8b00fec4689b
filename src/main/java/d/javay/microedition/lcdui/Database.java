/*
 * Persists the three TextBoz choices as one record of three ints, which load reads and
 * saveInterface writes in the same order. Both open the store with create set, so a missing store
 * is made empty, and both close it in finally. Failures only print a stack trace.
 */
package d.javay.microedition.lcdui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The translation choices TextBoz opens with: the original and target language indexes and the
 * network index, kept in a record store. All are 0 until saved.
 */
public final class Database {
	private static final String STORE = "Database";

	public static int oldindex;
	public static int newindex;
	public static int net;

	public static void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			try {
				// With no record yet, the fields keep their current values.
				if (store.getNumRecords() > 0) {
					DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
					oldindex = input.readInt();
					newindex = input.readInt();
					net = input.readInt();
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public static void saveInterface() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			output.writeInt(oldindex);
			output.writeInt(newindex);
			output.writeInt(net);
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			try {
				// Record 1 is rewritten once it exists instead of another record being added.
				if (store.getNumRecords() > 0) {
					store.setRecord(1, record, 0, record.length);
				} else {
					store.addRecord(record, 0, record.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}

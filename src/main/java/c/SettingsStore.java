/*
 * Keeps the options as one record of six big-endian ints: text colour, background colour, size
 * index, style index and the two flags. The constructor and save must agree on that order. The
 * constructor runs after Preloader's defaults and overwrites them only where record 1 exists,
 * turning the two indexes into Font constants through dzanis.sizeValues and dzanis.styleValues.
 */
package c;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import c.dzanis.dzanis;

/**
 * The editor's options in a record store: text and background colour, font size and style
 * indexes, and the two extras as 0/1.
 */
public final class SettingsStore {
	private static final String STORE = "Opciones";

	/**
	 * Reads the stored options into EditorCanvas and dzanis; with nothing stored the defaults stay.
	 */
	public SettingsStore() throws IOException {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			try {
				// An empty store, as on a first start, leaves the defaults in place.
				if (store.getNumRecords() > 0) {
					DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
					EditorCanvas.textColor = input.readInt();
					EditorCanvas.backgroundColor = input.readInt();
					dzanis.sizeIndex = input.readInt();
					dzanis.styleIndex = input.readInt();
					// Any stored value other than 1 reads as false.
					dzanis.extraFlags[0] = input.readInt() == 1;
					dzanis.extraFlags[1] = input.readInt() == 1;
					EditorCanvas.fontSize = dzanis.sizeValues[dzanis.sizeIndex];
					EditorCanvas.fontStyle = dzanis.styleValues[dzanis.styleIndex];
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException error) {
			// Record store failures reach the caller as an IOException that carries their text.
			throw new IOException(error.toString());
		}
	}

	public static void save(int textColor, int backgroundColor, int sizeIndex, int styleIndex,
			int relocationFlag, int translationFlag) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			output.writeInt(textColor);
			output.writeInt(backgroundColor);
			output.writeInt(sizeIndex);
			output.writeInt(styleIndex);
			output.writeInt(relocationFlag);
			output.writeInt(translationFlag);
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			try {
				// Record 1 is rewritten in place once it exists, so this method keeps just the one
				// record the constructor reads.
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

package cyratro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Editor for the text constants of a .class file: each CONSTANT_Utf8 that a CONSTANT_String entry
 * points to. Saving replaces those entries and keeps every other byte.
 */
public final class ClassFileOpener extends StringEditor {
	private final byte[] data;
	/** Per constant pool index: where a Utf8 entry's length starts in data, else 0. */
	private final int[] utfStart;
	/** Per constant pool index: the listed string it holds, else -1. */
	private final int[] listed;

	private ClassFileOpener(String[] strings, byte[] data, int[] utfStart, int[] listed) {
		super(strings);
		this.data = data;
		this.utfStart = utfStart;
		this.listed = listed;
	}

	/** Lists the text constants of the selected .class file for editing. */
	public static void open() {
		try {
			byte[] data = readSelected();
			ByteArrayInputStream bytes = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(bytes);
			// magic, minor and major version
			input.skipBytes(8);
			int count = input.readUnsignedShort();
			int[] utfStart = new int[count];
			int[] stringIndex = new int[count];
			int strings = 0;

			for (int i = 1; i < count; i++) {
				int tag = input.readUnsignedByte();
				if (tag == 1) {
					utfStart[i] = data.length - bytes.available();
					input.skipBytes(input.readUnsignedShort());
				} else if (tag == 8) {
					stringIndex[strings++] = input.readUnsignedShort();
				} else if (tag == 5 || tag == 6) {
					// Long and Double take two pool slots.
					input.skipBytes(8);
					i++;
				} else if (tag == 7 || tag == 16 || tag == 19 || tag == 20) {
					input.skipBytes(2);
				} else if (tag == 15) {
					input.skipBytes(3);
				} else {
					input.skipBytes(4);
				}
			}

			int[] listed = new int[count];
			for (int i = 0; i < count; i++) {
				listed[i] = -1;
			}
			String[] texts = new String[strings];
			int n = 0;
			for (int i = 0; i < strings; i++) {
				int index = stringIndex[i];
				if (listed[index] == -1) {
					listed[index] = n;
					texts[n++] = utfAt(data, utfStart[index]);
				}
			}
			String[] shown = new String[n];
			System.arraycopy(texts, 0, shown, 0, n);
			new ClassFileOpener(shown, data, utfStart, listed);
		} catch (Exception error) {
			Main.showMessage(error.toString());
		}
	}

	private static String utfAt(byte[] data, int start) throws IOException {
		return new DataInputStream(new ByteArrayInputStream(data, start, data.length - start)).readUTF();
	}

	void save() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bytes);
		int copied = 0;
		// Pool entries lie in index order, so the edited ones are spliced in from front to back.
		for (int i = 1; i < utfStart.length; i++) {
			if (listed[i] != -1) {
				int start = utfStart[i];
				output.write(data, copied, start - copied);
				output.writeUTF(strings[listed[i]]);
				copied = start + 2 + ((data[start] & 0xff) << 8 | data[start + 1] & 0xff);
			}
		}
		output.write(data, copied, data.length - copied);
		writeSelected(bytes.toByteArray());
	}
}

package cyratro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Editor for .lang string tables: a big-endian 16-bit count, then that many strings as
 * DataOutputStream.writeUTF writes them.
 */
public final class LangFileOpener extends StringEditor {

	private LangFileOpener(String[] strings) {
		super(strings);
	}

	/** Lists the string table of the selected .lang file for editing. */
	public static void edit() {
		try {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(readSelected()));
			String[] strings = new String[input.readUnsignedShort()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = input.readUTF();
			}
			new LangFileOpener(strings);
		} catch (Exception error) {
			Main.showMessage(error.toString());
		}
	}

	/** Opens the selected file as a string table, whatever its name. */
	public static void open() {
		edit();
	}

	void save() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bytes);
		output.writeShort(strings.length);
		for (int i = 0; i < strings.length; i++) {
			output.writeUTF(strings[i]);
		}
		writeSelected(bytes.toByteArray());
	}
}

/*
 * Reads a binary language file into a list of strings, lets the user edit each string in a
 * TextBoz, and writes the list back in the same layout. loadLangFile parses the file picked in
 * FileBrowser, fills the static strings array and shows one list row per string. commandAction
 * routes both list and editor commands, and saveLangFile rebuilds the header from the current
 * strings and replaces the file. All state is static and shared between these steps, so
 * loadLangFile has to succeed before the list, editor or save can be used.
 */
package cyratro;

import d.javay.microedition.lcdui.TextBoz;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class CyraTro implements CommandListener {

	private static CyraTro instance;

	private static List contentList;
	private static TextBoz editForm;
	private static Ticker ticker;

	/**
	 * Total file length in bytes as stored in the header; saveLangFile first uses it as a buffer
	 * size hint, then replaces it with the newly computed length.
	 */
	private static int fileSize;
	private static int fileVersion;
	private static int stringCount;

	private static FileConnection fileConnection;
	private static DataInputStream input;
	private static DataOutputStream output;
	/**
	 * One entry per string in file order; its index matches the row index in contentList, which
	 * commandAction relies on when it stores an edit.
	 */
	private static String[] strings;


	static {
		Static.regClass(4);
		cinitclone();
	}


	public static void loadLangFile() {

		// Only the side effect matters: the constructor stores itself in instance, which becomes
		// the list's command listener below.
		new CyraTro();

		try {
			fileConnection = (FileConnection) Connector.open("file:///"+FileBrowser.currentPath+FileBrowser.selectedName, Connector.READ);

			input = fileConnection.openDataInputStream();
			// Header layout: 2-byte total size, 1-byte version, 2-byte count, then count+1
			// little-endian offsets, then the UTF-8 string bytes back to back.
			fileSize = readShort(input);

			fileVersion = input.read();
			// Versions 0 to 2 are accepted; a higher byte stops before anything else is read.
			if (fileVersion > 2) {
				input.close();
				fileConnection.close();

				Main.showMessage("Wrong .Lng file");

				return;
			}

			stringCount = readShort(input);

			// count+1 offsets bound count strings, so string i spans offsets[i] to offsets[i+1].
			// Only the differences are used, because the strings are read in sequence right after
			// the table; offsets 11, 16, 20 give strings of 5 and 4 bytes.
			int[] stringOffsets = new int[stringCount + 1];

			strings = new String[stringCount];

			for (int i = 0; i < stringOffsets.length; i++) {
				stringOffsets[i] = readShort(input);
			}

			for (int i = 0; i < stringOffsets.length - 1; i++) {
				int length = stringOffsets[i + 1] - stringOffsets[i];
				byte[] chars = new byte[length];
				input.readFully(chars, 0, chars.length);
				strings[i] = new String(chars, "UTF-8");
			}

			input.close();
			fileConnection.close();
		} catch (Exception exception) {
			try {
				fileConnection.close();
				input.close();
			} catch (Exception ignored) {
			}
			// On a read error the content list is not built, and strings may be left only partly
			// filled.
			Main.showMessage(exception.toString());
			return;
		}
		
		contentList = new List("Content", List.IMPLICIT);
		contentList.addCommand(Main.saveCommand);
		contentList.addCommand(Main.closeCommand);
		contentList.setCommandListener(instance);

		// Rows are appended in array order so list indices and array indices stay equal.
		for (int i = 0; i < strings.length; i++) {
			contentList.append(strings[i], Main.stringIcon);
		}

		Main.display.setCurrent(contentList);
	}

	/**
	 * Serves both contentList and the edit form, since both register this instance; commands are
	 * compared by identity and at most one branch matches.
	 */
	public void commandAction(Command command, Displayable displayable) {

		if (command == Main.closeCommand) {Main.display.setCurrent(FileBrowser.fileList);}

		if (command == Main.okCommand) {
			// The edit goes to both the row, marked with the edited icon, and the strings array at
			// the same index, so the next save writes it.
			contentList.set(contentList.getSelectedIndex(), editForm.getString(), Main.editedIcon);
			strings[contentList.getSelectedIndex()] = editForm.getString();
			Main.display.setCurrent(contentList);
		}

		if (command == Main.backCommand) {Main.display.setCurrent(contentList);}

		if (command == List.SELECT_COMMAND) {
			// A new editor is built for each selection, titled with the 1-based row number (row 0
			// gives Edit1) and limited to 5000 characters.
			editForm = new TextBoz("Edit"+(contentList.getSelectedIndex() + 1), contentList.getString(contentList.getSelectedIndex()), 5000, TextField.ANY);

			ticker = new Ticker(editForm.getString());
			editForm.setTicker(ticker);
			
			editForm.addCommand(Main.okCommand);
			editForm.addCommand(Main.backCommand);
			editForm.addCommand(Main.clearCommand);

			editForm.setCommandListener(this);

			Main.display.setCurrent(editForm);
		}

		if (command == Main.saveCommand) {saveLangFile();}

		// TextBoz.setString turns null into an empty field.
		if (command == Main.clearCommand) {editForm.setString(null);}
	}

	/**
	 * Little-endian unsigned 16-bit read: bytes 0x34 then 0x12 give 0x1234 (4660).
	 */
	private static int readShort(DataInputStream dataInputStream) throws IOException {
		int lowByte = dataInputStream.read();
		int highByte = dataInputStream.read();

		return ((highByte & 0xff) << 8 | lowByte & 0xff);
	}

	private static void saveLangFile() {
		try {
			fileConnection = (FileConnection) Connector.open("file:///"+FileBrowser.currentPath+FileBrowser.selectedName);

			if (fileConnection.exists()) {
				fileConnection.delete();}

			fileConnection.create();

			output = fileConnection.openDataOutputStream();

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(fileSize);

			int stringCount = strings.length;

			int[] stringOffsets = new int[stringCount + 1];

			// Offsets count from byte 2, just after the size field; the version byte, count and
			// offset table take 3 + 2*(count+1) bytes, so with 3 strings the first string starts
			// at 11.
			stringOffsets[0] = ((stringCount + 1) << 1) + 3;

			int totalStringsLength = 0;

			for (int i = 0; i < stringCount; ++i) {
				byte[] bs = strings[i].getBytes("UTF-8");

				totalStringsLength += bs.length;

				// Each offset adds the UTF-8 byte length, not the character count.
				stringOffsets[i + 1] = (stringOffsets[i] + bs.length);

				byteArrayOutputStream.write(bs);
			}

			byteArrayOutputStream.close();

			// Whole file length: 2 size bytes plus everything the offsets cover, e.g. 3 strings of
			// 10 bytes in all give 2 + 11 + 10 = 23.
			fileSize = (2 + stringOffsets[0] + totalStringsLength);

			writeShort(fileSize, output);
			// The version byte is always written as 2, whatever version was read.
			output.write(2);
			writeShort(stringCount, output);

			for (int i = 0; i < stringOffsets.length; ++i) {
				writeShort(stringOffsets[i], output);
			}

			byte[] fileData = byteArrayOutputStream.toByteArray();

			output.write(fileData, 0, byteArrayOutputStream.size());

			output.close();

			fileConnection.close();

			Main.showSaved();
		} catch (Exception exception) {
			try {
				fileConnection.close();
				output.close();
			} catch (Exception ignored) {
			}
			Main.showMessage(exception.toString());
		}
	}

	/**
	 * Low byte first, matching readShort; only the low 16 bits of value are kept.
	 */
	private static void writeShort(int value, DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.write(value & 0xff);
		dataOutputStream.write(value >> 8 & 0xff);
	}

	public static void cinitclone() {
	}

	public CyraTro() {
		instance = this;
	}


	/**
	 * Drops every static reference and zeroes the counters; loadLangFile must run again before the
	 * list or save can be used.
	 */
	public static void clears() {
		instance = null;
		contentList = null;
		editForm = null;
		ticker = null;
		fileSize = 0;
		fileVersion = 0;
		stringCount = 0;
		fileConnection = null;
		input = null;
		output = null;
		strings = null;
	}
}

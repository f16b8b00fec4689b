package cyratro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import d.javay.microedition.lcdui.TextBoz;

/**
 * The list-and-edit screen that LangFileOpener and ClassFileOpener share: the strings of the file
 * selected in FileBrowser are listed, one is edited in a TextBoz (OK / Back / Clear), Save writes
 * them back through save() and Close returns to the file list.
 */
abstract class StringEditor implements CommandListener {
	final String[] strings;
	private final List contentList = new List("Content", List.IMPLICIT);
	private TextBoz editForm;

	StringEditor(String[] strings) {
		this.strings = strings;
		for (int i = 0; i < strings.length; i++) {
			contentList.append(strings[i], Main.stringIcon);
		}
		contentList.addCommand(Main.saveCommand);
		contentList.addCommand(Main.closeCommand);
		contentList.setCommandListener(this);
		Main.display.setCurrent(contentList);
	}

	/** Writes strings back into the selected file. */
	abstract void save() throws IOException;

	public void commandAction(Command command, Displayable displayable) {
		int index = contentList.getSelectedIndex();

		if (command == Main.closeCommand) {Main.display.setCurrent(FileBrowser.fileList);}

		if (command == Main.okCommand) {
			strings[index] = editForm.getString();
			contentList.set(index, strings[index], Main.editedIcon);
			Main.display.setCurrent(contentList);
		}

		if (command == Main.backCommand) {Main.display.setCurrent(contentList);}

		if (command == List.SELECT_COMMAND) {
			editForm = new TextBoz("Edit" + (index + 1), strings[index], 5000, TextField.ANY);
			editForm.addCommand(Main.okCommand);
			editForm.addCommand(Main.backCommand);
			editForm.addCommand(Main.clearCommand);
			editForm.setCommandListener(this);
			Main.display.setCurrent(editForm);
		}

		if (command == Main.saveCommand) {
			try {
				save();
				Main.showSaved();
			} catch (Exception error) {
				Main.showMessage(error.toString());
			}
		}

		if (command == Main.clearCommand) {editForm.setString(null);}
	}

	private static String selectedUrl() {
		return "file:///" + FileBrowser.currentPath + FileBrowser.selectedName;
	}

	/** The bytes of the file selected in FileBrowser. */
	static byte[] readSelected() throws IOException {
		FileConnection connection = (FileConnection) Connector.open(selectedUrl(), Connector.READ);
		try {
			InputStream input = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = input.read()) != -1) {
				bytes.write(b);
			}
			input.close();
			return bytes.toByteArray();
		} finally {
			connection.close();
		}
	}

	/** Replaces the selected file's content with data. */
	static void writeSelected(byte[] data) throws IOException {
		FileConnection connection = (FileConnection) Connector.open(selectedUrl());
		try {
			if (!connection.exists()) {
				connection.create();
			}
			OutputStream output = connection.openOutputStream();
			output.write(data);
			output.close();
		} finally {
			connection.close();
		}
	}
}

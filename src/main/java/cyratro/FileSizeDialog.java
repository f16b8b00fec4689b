package cyratro;

import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The Size form that FileBrowser builds: OK sets the file opened read-write to the size typed in
 * sizeField (shorter: truncated; longer: zero bytes appended), Back returns to the file list.
 */
public final class FileSizeDialog implements CommandListener {
	static Form form;
	static CommandListener listener;
	static FileConnection fileConnection;
	static int fileSize;
	static TextField sizeField;

	public FileSizeDialog() {
		listener = this;
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == Main.okCommand) {
			try {
				int newSize = Integer.parseInt(sizeField.getString());
				if (newSize < fileSize) {
					fileConnection.truncate(newSize);
				} else if (newSize > fileSize) {
					OutputStream output = fileConnection.openOutputStream(fileSize);
					output.write(new byte[newSize - fileSize]);
					output.close();
				}
				fileConnection.close();
				fileSize = newSize;
				Main.showMessage("New size: " + newSize + " byte");
			} catch (NumberFormatException error) {
				Main.showMessage("Not a number: " + sizeField.getString());
			} catch (Exception error) {
				Main.showMessage(error.toString());
			}
		}

		if (command == Main.backCommand) {
			try {
				fileConnection.close();
			} catch (Exception ignored) {
			}
			Main.display.setCurrent(FileBrowser.fileList);
		}
	}
}

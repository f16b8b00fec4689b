/*
 * Shows a browser over the device's file system roots and folders and hands the chosen file to an
 * editor picked by its extension. currentPath holds the folder being shown, with "/" meaning the
 * list of roots. loadDirectory refills fileList from it, and commandAction either moves through
 * folders or dispatches files. currentPath and selectedName are static and read by openers such as
 * CyraTro.loadLangFile to build the file URL, so they must be set before an opener is called.
 * Main.lastPath is updated after size, open and select actions so a new FileBrowser starts in that
 * folder.
 */
package cyratro;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class FileBrowser implements CommandListener {

	private static FileBrowser instance;
	/**
	 * Created in cinitclone from the static block, so it exists before the constructor adds
	 * commands to it.
	 */
	static List fileList;
	static String currentPath;
	/**
	 * Name of the last selected row; loadDirectory also reuses it for the folder URL, and each
	 * handler reads it again from the list before use.
	 */
	static String selectedName;
	private static int selectedIndex;
	private static FileConnection currentConnection;
	private static Enumeration entries;
	private static Form helpForm;
	private static Form introForm;


	static {
		Static.regClass(3);
		cinitclone();
	}

	public static void cinitclone() {
		fileList = new List(null, List.IMPLICIT);
	}


	public void commandAction(Command command, Displayable displayable) {
		// Folders and the .. row are ignored; for a file, a size dialog is filled through
		// FileSizeDialog's static fields with the current size and a numeric field for the new
		// one.
		if (command == Main.sizeCommand) {
			selectedIndex = fileList.getSelectedIndex();
			selectedName = fileList.getString(selectedIndex);

			if (selectedName.endsWith("/") || selectedName.equals("..")) {
			} else {
				new FileSizeDialog();

				FileSizeDialog.form = new Form("Data file");
				FileSizeDialog.form.addCommand(Main.okCommand);
				FileSizeDialog.form.addCommand(Main.backCommand);

				FileSizeDialog.form.setCommandListener(FileSizeDialog.listener);
				
				
				try {				
					// The connection is opened read-write and kept on FileSizeDialog instead of
					// being closed here.
					FileSizeDialog.fileConnection = (FileConnection) Connector.open("file:///"+currentPath+selectedName, Connector.READ_WRITE);
					FileSizeDialog.fileSize = (int) FileSizeDialog.fileConnection.fileSize();
					FileSizeDialog.form.append("Size:"+FileSizeDialog.fileSize+" byte");
				} catch (Exception error) {FileSizeDialog.form.append("Unable to determine file size");}
				
				// If the size could not be read, the field starts from whatever
				// FileSizeDialog.fileSize already holds.
				FileSizeDialog.sizeField = new TextField("New Dimensions", String.valueOf(FileSizeDialog.fileSize), 200, TextField.NUMERIC);
				FileSizeDialog.form.append(FileSizeDialog.sizeField);

	
				Main.display.setCurrent(FileSizeDialog.form);
				Main.lastPath = currentPath;
				}
			
			}
		
		
		if (command == Main.openCommand) {
			selectedIndex = fileList.getSelectedIndex();
			selectedName = fileList.getString(selectedIndex);

			if (selectedName.endsWith("/") || selectedName.equals("..")) {
			} else {

			// Any non-folder entry goes to LangFileOpener.open, whatever its extension.
			LangFileOpener.open();
			Main.lastPath = currentPath;}
			
			} 
			
		// Selecting a folder changes currentPath and reloads the list; selecting a file dispatches
		// by extension, and other extensions do nothing.
		if (command == List.SELECT_COMMAND) {
			selectedIndex = fileList.getSelectedIndex();
			selectedName = fileList.getString(selectedIndex);

			if (selectedName.endsWith("/") || selectedName.equals("..")) {
				// At the root list every row is a root name ending in '/', which becomes the whole
				// path.
				if (currentPath.equals("/")) {
					currentPath = selectedName;
				} else if (selectedName.equals("..")) {
					// Finds the slash before the trailing one: for e:/a/b/ (length 7) the search
					// starts at index 5, finds 4 and keeps e:/a/; from e:/ none is found and the
					// root list is shown.
					selectedIndex = currentPath.lastIndexOf('/', currentPath.length() - 2);

					if (selectedIndex != -1) {
						currentPath = currentPath.substring(0, selectedIndex + 1);
					} else {
						currentPath = "/";
					}
				} else {
					currentPath = currentPath + selectedName;
				}

				loadDirectory();
			} else {
				
				// .lang and .lng go to different editors; only .lng files use the binary string
				// table read by CyraTro.
				if (selectedName.endsWith(".lang")) {LangFileOpener.edit();}
				if (selectedName.endsWith(".lng")) {CyraTro.loadLangFile();}
				if (selectedName.endsWith(".class")) {ClassFileOpener.open();}}
			// Set for both folder and file selections.
			Main.lastPath = currentPath;}

		if (command == Main.backCommand) {Main.display.setCurrent(fileList);}

		if (command == Main.exitCommand) {Main.instance.destroyApp(true);}

		// The form is rebuilt each time; it shares this listener, so its Back command returns to
		// fileList.
		if (command == Main.aboutCommand) {

			introForm = new Form("Introduction");

			introForm.append(
					"Lang Editor v1\n"+
					".0\n"+
					"Author: Example Author\n"+
					"Support (WebMoney): R000000000000 Z000000000000 U000000000000 E000000000000\n"+
					"E-Mail: author@mail.example\n"+
					"Wap: wap.example, soft.example, skins.example\nby Example Author (c)2011");

			introForm.addCommand(Main.backCommand);
			introForm.setCommandListener(this);

			Main.display.setCurrent(introForm);
		}

		if (command == Main.helpCommand) {

			helpForm = new Form("Help");

			helpForm.append(
					"This program is designed to edit a lang file number of Java Apps and Games.\nIts able to:\n-Edit file. Lng Handy-Games of the game or app.\n-Edit text files class.\n-Edit file. Lang by Fishlabs.\n-Decode files from Fishlabs.\n-Change the file size to the" +
					" right, in bytes, can replace the files and other cases.");

			helpForm.addCommand(Main.backCommand);
			helpForm.setCommandListener(this);

			Main.display.setCurrent(helpForm);
		}
		}

	/**
	 * Rebuilds fileList for currentPath: roots from FileSystemRegistry at "/", otherwise the
	 * folder's entries after a .. row. Any failure is shown as a message and can leave the list
	 * partly filled.
	 */
	private static void loadDirectory() {
		try {
			fileList.deleteAll();

			if ("/".equals(currentPath)) {
				entries = FileSystemRegistry.listRoots();

				fileList.setTitle("List");
			} else {
				selectedName = "file:///"+currentPath;
				currentConnection = (FileConnection) Connector.open(selectedName, Connector.READ);
				entries = currentConnection.list();

				fileList.append("..", Main.upIcon);

				fileList.setTitle(currentPath);
			}

			while (entries.hasMoreElements()) {
				String n = (String) entries.nextElement();
				// At the root level every entry gets the drive icon; elsewhere a trailing '/'
				// marks a folder, then .class, then .lng or .lang, else the plain file icon.
				if ("/".equals(currentPath))
					fileList.append(n, Main.driveIcon);
				else if (n.endsWith("/"))
					fileList.append(n, Main.folderIcon);
				else if (n.endsWith(".class"))
					fileList.append(n, Main.classIcon);
				else if (n.endsWith(".lng") || n.endsWith(".lang"))
					fileList.append(n, Main.langIcon);
				else
					fileList.append(n, Main.fileIcon);
			}

			if (currentConnection != null) {
				currentConnection.close();
			}
		} catch (Exception error) {
			try {
				currentConnection.close();
			} catch (Exception ignored) {
			}
			Main.showMessage(error.toString());
		}
	}

	/**
	 * Needs Main.lastPath and the static fileList to be set; registers this object as the list
	 * listener, loads the starting folder and shows it.
	 */
	public FileBrowser() {
		instance = this;

		currentPath = Main.lastPath;

		fileList.addCommand(Main.openCommand);
		fileList.addCommand(Main.sizeCommand);
		fileList.addCommand(Main.helpCommand);
		fileList.addCommand(Main.aboutCommand);
		fileList.addCommand(Main.exitCommand);

		fileList.setCommandListener(instance);

		loadDirectory();

		Main.display.setCurrent(fileList);
	}


	/**
	 * fileList becomes null here, so cinitclone must run again before another FileBrowser is
	 * built.
	 */
	public static void clears() {
		instance = null;
		fileList = null;
		currentPath = null;
		selectedName = null;
		selectedIndex = 0;
		currentConnection = null;
		entries = null;
		helpForm = null;
		introForm = null;
	}
}

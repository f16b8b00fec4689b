package cyratro;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The language-file editor's MIDlet: the commands, icons and display that FileBrowser, CyraTro and
 * the openers share. It starts on the file browser.
 */
public final class Main extends MIDlet {
	static Main instance;
	static Display display;
	static String lastPath = "/";

	static final Command okCommand = new Command("OK", Command.OK, 1);
	static final Command backCommand = new Command("Back", Command.BACK, 1);
	static final Command clearCommand = new Command("Clear", Command.SCREEN, 3);
	static final Command saveCommand = new Command("Save", Command.SCREEN, 1);
	static final Command closeCommand = new Command("Close", Command.BACK, 2);
	static final Command openCommand = new Command("Open", Command.SCREEN, 1);
	static final Command sizeCommand = new Command("Size", Command.SCREEN, 2);
	static final Command helpCommand = new Command("Help", Command.HELP, 3);
	static final Command aboutCommand = new Command("About", Command.SCREEN, 4);
	static final Command exitCommand = new Command("Exit", Command.EXIT, 5);

	static final Image stringIcon = icon("/string.png");
	static final Image editedIcon = icon("/edited.png");
	static final Image upIcon = icon("/up.png");
	static final Image driveIcon = icon("/drive.png");
	static final Image folderIcon = icon("/folder.png");
	static final Image classIcon = icon("/class.png");
	static final Image langIcon = icon("/lang.png");
	static final Image fileIcon = icon("/file.png");

	/**
	 * An icon that can't be read stays null, and the lists show the entry without it.
	 */
	private static Image icon(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException error) {
			return null;
		}
	}

	public Main() {
		instance = this;
		display = Display.getDisplay(this);
	}

	public void startApp() {
		new FileBrowser();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/**
	 * Shows the text in an alert over the current screen, which comes back when it ends.
	 */
	static void showMessage(String text) {
		display.setCurrent(new Alert("Lang Editor", text, null, AlertType.INFO), display.getCurrent());
	}

	static void showSaved() {
		showMessage("Saved");
	}
}

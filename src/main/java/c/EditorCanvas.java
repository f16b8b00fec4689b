package c;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import c.dzanis.dzanis;

/**
 * The editor's main screen: a page of the document's bytes drawn as characters, one cell each, the
 * cursor, the highlighted range, the last message and a status line. Keys move the cursor and
 * open the menu, the options and the save and open boxes.
 */
public class EditorCanvas extends Canvas implements CommandListener {
	public static byte[] data;
	/** The page whose cells are laid out; -1 lays the page out again. */
	public static int cachedIndex = -1;
	public static int textColor, backgroundColor, fontSize, fontStyle;

	public int cursor, page, pageSize, selectionStart, selectionEnd;
	public boolean highlight;

	private final dzanis midlet;
	private Font font;
	private int cellWidth, columns;
	private char[] cells;
	private String message = "";
	private int messageColor;
	private TextBox openBox;

	/** startMode sets the font and page up, once the saved settings are read. */
	public EditorCanvas(dzanis midlet) {
		this.midlet = midlet;
	}

	/** "0A" for 10. */
	public static String toHex(byte b) {
		return "" + "0123456789ABCDEF".charAt(b >> 4 & 15) + "0123456789ABCDEF".charAt(b & 15);
	}

	/** "0" to "255". */
	public static String toDecimal(byte b) {
		return String.valueOf(b & 255);
	}

	/** The character of a two-byte UTF-8 sequence: D0 B0 gives 'а'. */
	public static char decodeUtf8Pair(byte lead, byte next) {
		return (char) ((lead & 0x1F) << 6 | next & 0x3F);
	}

	/** '0'-'9' and 'A'-'F' as 0 to 15; any other character counts as 0. */
	public static int hexValue(char c) {
		int value = "0123456789ABCDEF".indexOf(c);
		return value < 0 ? 0 : value;
	}

	public void startMode(int mode) {
		midlet.filePrefix = Initializer.startFolder;
		applyFont(-1, fontStyle, fontSize);
		selectMode(mode);
	}

	/** Mode 0 is the plain view, with no highlight. */
	public void selectMode(int mode) {
		if (mode == 0) {
			highlight = false;
		}
		cachedIndex = -1;
		repaint();
	}

	/** After an edit: the cursor kept inside the document and its page shown. */
	public void update() {
		if (cursor > data.length - 1) {
			cursor = data.length - 1;
		}
		if (cursor < 0) {
			cursor = 0;
		}
		page = cursor / pageSize;
		cachedIndex = -1;
		repaint();
	}

	/** Draws in that font and shows the page holding position, or the cursor's where it is -1. */
	public void applyFont(int position, int style, int size) {
		font = Font.getFont(Font.FACE_MONOSPACE, style, size);
		cellWidth = font.charWidth('W');
		columns = Math.max(1, getWidth() / cellWidth);
		// two lines at the bottom hold the message and the status
		pageSize = columns * Math.max(1, getHeight() / font.getHeight() - 2);
		page = (position == -1 ? cursor : position) / pageSize;
		cachedIndex = -1;
		repaint();
	}

	public void showMessage(String text, int color) {
		message = text;
		messageColor = color;
		repaint();
	}

	protected void showNotify() {
		// the screen comes back after an edit elsewhere
		cachedIndex = -1;
	}

	private void layOut() {
		int start = page * pageSize;
		cells = new char[Math.max(0, Math.min(pageSize, data.length - start))];
		for (int i = 0; i < cells.length; i++) {
			byte b = data[start + i];
			if ((b == -48 || b == -47) && start + i + 1 < data.length) {
				cells[i] = decodeUtf8Pair(b, data[start + i + 1]);
				if (++i < cells.length) {
					cells[i] = 0;
				}
			} else {
				cells[i] = (b & 255) < 32 ? '.' : (char) (b & 255);
			}
		}
		cachedIndex = page;
	}

	public void paint(Graphics g) {
		if (cachedIndex != page) {
			layOut();
		}
		int lineHeight = font.getHeight();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(font);
		int start = page * pageSize;
		for (int i = 0; i < cells.length; i++) {
			int x = i % columns * cellWidth;
			int y = i / columns * lineHeight;
			boolean selected = highlight && start + i >= selectionStart && start + i <= selectionEnd;
			if (selected) {
				g.setColor(textColor);
				g.fillRect(x, y, cellWidth, lineHeight);
			}
			g.setColor(selected ? backgroundColor : textColor);
			if (cells[i] != 0) {
				g.drawChar(cells[i], x, y, Graphics.TOP | Graphics.LEFT);
			}
			if (start + i == cursor) {
				g.setColor(textColor);
				g.drawRect(x, y, cellWidth - 1, lineHeight - 1);
			}
		}
		int bottom = getHeight() - lineHeight;
		g.setColor(messageColor);
		g.drawString(message, 0, bottom - lineHeight, Graphics.TOP | Graphics.LEFT);
		g.setColor(textColor);
		g.drawString((cursor + 1) + "/" + data.length
				+ (cursor < data.length ? " " + toHex(data[cursor]) : ""), 0, bottom, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
			midlet.loadTextAtCursor();
			midlet.menuAction("Oznac", String.valueOf(keyCode - KEY_NUM1));
		} else if (keyCode == KEY_NUM0) {
			openBox = new TextBox("Abrir archivo", midlet.filePrefix + midlet.pendingName, 256, TextField.ANY);
			openBox.addCommand(midlet.okCommand);
			openBox.addCommand(midlet.backCommand);
			openBox.setCommandListener(this);
			dzanis.disp.setCurrent(openBox);
		} else if (keyCode == KEY_STAR) {
			midlet.openScreen("n");
		} else if (keyCode == KEY_POUND) {
			midlet.inputBox = new TextBox("Guardar como", midlet.pendingName, 256, TextField.ANY);
			midlet.inputBox.addCommand(midlet.saveCommand);
			midlet.inputBox.addCommand(midlet.backCommand);
			midlet.inputBox.setCommandListener(midlet);
			dzanis.disp.setCurrent(midlet.inputBox);
		} else {
			int action = getGameAction(keyCode);
			if (action == FIRE) {
				midlet.loadTextAtCursor();
				midlet.menuAction("Menu", null);
				return;
			}
			if (action == LEFT && cursor > 0) {
				cursor--;
			} else if (action == RIGHT && cursor < data.length - 1) {
				cursor++;
			} else if (action == UP && cursor >= columns) {
				cursor -= columns;
			} else if (action == DOWN && cursor + columns < data.length) {
				cursor += columns;
			}
			page = cursor / pageSize;
			repaint();
		}
	}

	/** The open box: OK reads the file named into the document. */
	public void commandAction(Command command, Displayable displayable) {
		if (command == midlet.okCommand) {
			String url = openBox.getString();
			try {
				data = FileStore.read(url);
				midlet.filePrefix = url.substring(0, url.lastIndexOf('/') + 1);
				midlet.pendingName = url.substring(url.lastIndexOf('/') + 1);
				cursor = 0;
				page = 0;
				selectMode(0);
				showMessage("", textColor);
			} catch (Exception error) {
				showMessage("No se puede abrir " + url, 0xFF0000);
				midlet.playSound(-1);
			}
		}
		dzanis.disp.setCurrent(this);
	}
}

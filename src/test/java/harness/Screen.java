/*
 * Records what a canvas paints so tests can read its text. Each drawn string is kept in order,
 * with the colour, font and position in force at that moment, and each filled rectangle's colour
 * is kept too. All drawing is also passed on to the Graphics of an off-screen image of the same
 * size. Emulator.paint hands one of these to the display's paint, and Emulator.text joins texts
 * drawn at the same y into one line.
 */
package harness;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that draws onto an image of the screen's size and keeps each text drawn, with its
 * colour and font.
 */
public final class Screen extends Graphics {
	/**
	 * A snapshot taken at draw time; x and y are the anchor point as passed, not the text's
	 * top-left corner.
	 */
	public static final class Text {
		public final String text;
		public final int color;
		public final Font font;
		public final int x, y;

		Text(String text, int color, Font font, int x, int y) {
			this.text = text;
			this.color = color;
			this.font = font;
			this.x = x;
			this.y = y;
		}
	}

	public final List<Text> texts = new ArrayList<Text>();
	/** Colours of the filled rectangles, in order. */
	public final List<Integer> fills = new ArrayList<Integer>();
	/**
	 * Every call ends here, so colour, font, clip and translation state all live in this one
	 * Graphics.
	 */
	private final Graphics g;

	Screen(int width, int height) {
		g = Image.createImage(width, height).getGraphics();
	}

	/** The first text drawn that contains this, or null. */
	public Text find(String part) {
		for (Text t : texts) {
			if (t.text.contains(part)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Colour and font are read before drawing, so each record shows the state it was drawn with.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		texts.add(new Text(str, g.getColor(), g.getFont(), x, y));
		g.drawString(str, x, y, anchor);
	}

	/**
	 * The other text calls funnel into drawString, so each piece of text is recorded once; the
	 * substring ends at offset+len.
	 */
	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		drawString(str.substring(offset, offset + len), x, y, anchor);
	}

	public void drawChar(char c, int x, int y, int anchor) {
		drawString(String.valueOf(c), x, y, anchor);
	}

	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		drawString(new String(data, offset, length), x, y, anchor);
	}

	public void fillRect(int x, int y, int width, int height) {
		fills.add(g.getColor());
		g.fillRect(x, y, width, height);
	}

	/**
	 * Images, outlines and lines are drawn but not recorded.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	public void drawRect(int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void setColor(int red, int green, int blue) {
		g.setColor(red, green, blue);
	}

	public int getColor() {
		return g.getColor();
	}

	public void setFont(Font font) {
		g.setFont(font);
	}

	public Font getFont() {
		return g.getFont();
	}

	/**
	 * Translation affects only the image; recorded coordinates stay as the untranslated arguments.
	 */
	public void translate(int x, int y) {
		g.translate(x, y);
	}

	public int getTranslateX() {
		return g.getTranslateX();
	}

	public int getTranslateY() {
		return g.getTranslateY();
	}

	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public void clipRect(int x, int y, int width, int height) {
		g.clipRect(x, y, width, height);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}
}

package c;

import javax.microedition.lcdui.Font;

import c.dzanis.dzanis;

/**
 * Runs before the canvas exists: an empty document and the default look, black text on white in
 * a small plain font, which saved settings then replace.
 */
public final class Preloader {
	public Preloader() {
		EditorCanvas.data = new byte[0];
		EditorCanvas.textColor = 0x000000;
		EditorCanvas.backgroundColor = 0xFFFFFF;
		EditorCanvas.fontSize = Font.SIZE_SMALL;
		EditorCanvas.fontStyle = Font.STYLE_PLAIN;
		// the indexes of those two in dzanis.sizeValues and dzanis.styleValues
		dzanis.sizeIndex = 0;
		dzanis.styleIndex = 2;
	}
}

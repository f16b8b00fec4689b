package lib;

import javax.microedition.lcdui.Graphics;

/**
 * A canvas whose subclasses draw in PAINT.
 */
public abstract class Canvas extends javax.microedition.lcdui.Canvas {
	protected void paint(Graphics g) {
		PAINT(g);
	}

	public abstract void PAINT(Graphics g);
}

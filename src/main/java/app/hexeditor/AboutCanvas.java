/*
 * Draws a fixed about screen: a grey background, an icon loaded from the resource /s.png near the
 * top, and two centred lines of black text below it. All key and pointer events are swallowed by
 * empty handlers. The class's own commandAction is empty and is never registered as a listener
 * here, so the owner's listener handles the commands added to this canvas.
 */
package app.hexeditor;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutCanvas extends Canvas implements CommandListener {
	/**
	 * Bold, small, proportional font, created once and set on the Graphics at every paint.
	 */
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD ,Font.SIZE_SMALL);
	// do-nothing event handlers
	protected final void keyPressed(int keyCode){
	}
	protected final void keyReleased(int keyCode){
	}
	protected final void keyRepeated(int keyCode){
	}
	protected final void pointerDragged(int x, int y){
	}
	protected final void pointerPressed(int x, int y){
	}
	protected final void pointerReleased(int x, int y){
	}
	
	public final void commandAction(Command c, Displayable d){
	}
	
	public final void paint(Graphics g){
		// Get the screen dimensions
		final int width = getWidth();
		final int height = getHeight();
		// Centre x serves as the anchor for the icon and both text lines, which use HCENTER, so
		// the layout stays centred on any screen width.
		final int centerX = width/2;
		final int leftX = 0;
		final int topY = 0;
        Image icon = null;
		g.setColor(0x808080);
		g.fillRect(leftX, topY, width, height);
		// set color to black
		g.setColor(0x000000);
		// The icon is reloaded from the JAR on every paint. If loading fails, the stack trace is
		// printed and icon stays null.
		try {
			icon = Image.createImage("/s.png");
	       } catch (IOException ex) {
	          ex.printStackTrace();
	       }
		g.setFont(this.font);
		g.drawString("Created by: K O R V A N T ", centerX, 90, Graphics.TOP | Graphics.HCENTER);
		g.drawString("HEX EDITOR Remod by Velund48", centerX, 110, Graphics.TOP | Graphics.HCENTER);
		// Editor Icon
		g.drawImage(icon, centerX, 10, Graphics.TOP | Graphics.HCENTER);
	}
}

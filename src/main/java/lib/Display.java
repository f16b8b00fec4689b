package lib;

import javax.microedition.lcdui.Displayable;

/**
 * Wraps the MIDlet's javax Display, which has no public constructor.
 */
public class Display {
	final javax.microedition.lcdui.Display display;

	private Display(javax.microedition.lcdui.Display display) {
		this.display = display;
	}

	public static Display getDisplay(javax.microedition.midlet.MIDlet midlet) {
		return new Display(javax.microedition.lcdui.Display.getDisplay(midlet));
	}

	public void setCurrent(Displayable displayable) {
		display.setCurrent(displayable);
	}

	public void setCurrent(Alert alert, Displayable next) {
		display.setCurrent(alert, next);
	}

	public Displayable getCurrent() {
		return display.getCurrent();
	}
}

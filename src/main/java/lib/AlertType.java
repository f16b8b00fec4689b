package lib;

/**
 * The javax alert types the programs use, with their sounds.
 */
public final class AlertType {
	public static final AlertType ERROR = new AlertType(javax.microedition.lcdui.AlertType.ERROR);
	public static final AlertType INFO = new AlertType(javax.microedition.lcdui.AlertType.INFO);

	final javax.microedition.lcdui.AlertType type;

	private AlertType(javax.microedition.lcdui.AlertType type) {
		this.type = type;
	}

	public boolean playSound(Display display) {
		return type.playSound(display.display);
	}
}

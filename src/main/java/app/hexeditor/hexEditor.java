/*
 * Runs a MIDlet that opens on the about canvas, which offers three mode commands and Exit.
 * Choosing a mode resets and fills that mode's form with one hex input field and a column of
 * readouts, then shows it. The mode's execute command parses the input as hex, subtracts a
 * per-mode base, and shows that offset added to each readout's constant. Back empties all three
 * forms and returns to the canvas. Back is the only way from a form to the canvas, and the select
 * branches append items without checking, so this ordering is required.
 */
package app.hexeditor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * One instance listens for the canvas and all three forms. commandAction therefore tells screens
 * apart only by which Command object arrives, comparing each with == against these distinct
 * instances.
 */
public class hexEditor extends MIDlet
													 implements CommandListener {
	// Display used to switch between the canvas and the forms
	private Display display;
	
	// pointers to the forms, text fields, commands and other useful
	// objects on the screen
	private Form form132;
	private Form form150;
	private Form formOm44;
	private TextField input132;
	private TextField input150;
	private TextField inputOm44;
	/**
	 * The select and exit commands are added to the canvas in startApp. The execute and back
	 * commands are added to a form only when its mode is chosen.
	 */
	private Command selectUi132;
	private Command selectUi150;
	private Command selectOm44;
	private Command exitCommand;
	private Command executeUi132;
	private Command executeUi150;
	private Command executeOm44;
	private Command backCommand;
	/**
	 * The seven parts are concatenated in this order into each form title in the constructor. No
	 * other code reads them.
	 */
	private String titlePartK = " K";
	private String titlePartO = "O";
	private String titlePartR = "R";
	private String titlePartV = "V";
	private String titlePartA = "A";
	private String titlePartN = "N";
	private String titlePartT = "T ";
	/**
	 * Holds the last parsed input minus the mode's base. Each value is written only after a
	 * successful parse, so a failed parse leaves both this value and the readouts as they were.
	 */
	private int valueUi132 ;
	private int valueUi150 ;
	private int valueOm44 ;
	
	/**
	 * A single instance is shown at start and after every Back. Its commands and listener are set
	 * in startApp.
	 */
	private AboutCanvas aboutCanvas;
	
	// UI132 readouts
	private StringItem readout132C;
	private StringItem readout132D;
	private StringItem readout132E;
	private StringItem readout132F;
	private StringItem readout132G;
	private StringItem readout132H;
	private StringItem readout132I;
	private StringItem readout132J;
	private StringItem readout132K;
	private StringItem readout132L;
	private StringItem readout132M;
	private StringItem readout132N;
	private StringItem readout132O;
	private StringItem readout132P;
	
	// UI150 readouts
	private StringItem readout150A;
	private StringItem readout150B;
	private StringItem readout150C;
	private StringItem readout150D;
	private StringItem readout150E;
	private StringItem readout150F;
	private StringItem readout150G;
	private StringItem readout150H;
	private StringItem readout150I;
	private StringItem readout150J;
	private StringItem readout150K;
	private StringItem readout150L;
	private StringItem readout150M;
	private StringItem readout150N;
	private StringItem readout150O;
	private StringItem readout150P;
	private StringItem readout150Q;
	private StringItem readout150R;
	
	// OM 4.4 readouts
	private StringItem readoutOm44A;
	private StringItem readoutOm44B;
	private StringItem readoutOm44C;
	private StringItem readoutOm44D;
	private StringItem readoutOm44E;
	private StringItem readoutOm44F;
	private StringItem readoutOm44G;
	private StringItem readoutOm44H;
	private StringItem readoutOm44I;
	private StringItem readoutOm44J;
	private StringItem readoutOm44K;
	private StringItem readoutOm44L;
	private StringItem readoutOm44M;
	private StringItem readoutOm44N;
	private StringItem readoutOm44O;
	private StringItem readoutOm44P;
	private StringItem readoutOm44Q;
	private StringItem readoutOm44R;
	
	// the constructor for this MIDlet creates the canvas, forms,
	// text fields, readouts and commands
	public hexEditor() {
		display = Display.getDisplay(this);
	
		aboutCanvas = new AboutCanvas();
	
			// Each label spells, as hex byte pairs, the constant that the execute branch adds for
			// that readout. With an offset of zero, the value shown equals the label. For example,
			// C is labelled 2C DC and adds 0x2cdc.
			readout132C = new StringItem("2C DC = ","");
			readout132D = new StringItem("2C F8 = ","");
			readout132E = new StringItem("2D BF = ","");
			readout132F = new StringItem("2E A1 = ","");
			readout132G = new StringItem("2F C1 = ","");
			readout132H = new StringItem("30 D7 = ","");
			readout132I = new StringItem("32 1B = ","");
			readout132J = new StringItem("33 65 = ","");
			readout132K = new StringItem("33 D4 = ","");
			readout132L = new StringItem("34 44 = ","");
			readout132M = new StringItem("34 FA = ","");
			readout132N = new StringItem("35 B9 = ","");
			readout132O = new StringItem("36 84 = ","");
			readout132P = new StringItem("38 4B = ","");
	
			// The labels follow the same rule for UI150: A is labelled 59 C0 and has 0x59c0 added
			// at execute time, and so on through R with 0x7f11.
			readout150A = new StringItem("59 C0 = ","");
			readout150B = new StringItem("59 DC = ","");
			readout150C = new StringItem("5A A3 = ","");
			readout150D = new StringItem("5B 85 = ","");
			readout150E = new StringItem("5C A5 = ","");
			readout150F = new StringItem("5D BB = ","");
			readout150G = new StringItem("5E FF = ","");
			readout150H = new StringItem("60 49 = ","");
			readout150I = new StringItem("60 B8 = ","");
			readout150J = new StringItem("61 28 = ","");
			readout150K = new StringItem("61 DE = ","");
			readout150L = new StringItem("62 9D = ","");
			readout150M = new StringItem("63 68 = ","");
			readout150N = new StringItem("65 2F = ","");
			readout150O = new StringItem("6A D2 = ","");
			readout150P = new StringItem("6F DE = ","");
			readout150Q = new StringItem("77 E7 = ","");
			readout150R = new StringItem("7F 11 = ","");
	
			// For A through P the label matches the added constant, as in the other modes. Q and R
			// share a different label, and both add 0xb37, so they always show the same value.
			readoutOm44A = new StringItem("31 6E = ","");
			readoutOm44B = new StringItem("31 8A = ","");
			readoutOm44C = new StringItem("32 51 = ","");
			readoutOm44D = new StringItem("33 33 = ","");
			readoutOm44E = new StringItem("34 53 = ","");
			readoutOm44F = new StringItem("35 69 = ","");
			readoutOm44G = new StringItem("36 AD = ","");
			readoutOm44H = new StringItem("37 F7 = ","");
			readoutOm44I = new StringItem("38 66 = ","");
			readoutOm44J = new StringItem("38 D6 = ","");
			readoutOm44K = new StringItem("39 8C = ","");
			readoutOm44L = new StringItem("3A 4B = ","");
			readoutOm44M = new StringItem("3B 16 = ","");
			readoutOm44N = new StringItem("3C DD = ","");
			readoutOm44O = new StringItem("3D ED = ","");
			readoutOm44P = new StringItem("3D E9 = ","");
			readoutOm44Q = new StringItem("Dont use= ","");
			readoutOm44R = new StringItem("Dont use= ","");
	
	
		// Instantiate input fields and commands
	
			input132 = new TextField("PNG Hex Value", "", 8,
															 TextField.ANY);
			input150 = new TextField("PNG Hex Value", "", 8,
															 TextField.ANY);
			inputOm44 = new TextField("PNG Hex Value", "", 8,
															 TextField.ANY);
			
			// The three select commands share type OK and priority 1, so their placement on the
			// canvas is left to the platform. commandAction matches them by identity, not by
			// label.
			selectUi132 = new Command("OM HUI 132", Command.OK, 1);
			selectUi150 = new Command("OM HUI 150", Command.OK, 1);
			selectOm44 = new Command("OpMin4.4", Command.OK, 1);
			exitCommand = new Command("Exit", Command.EXIT, 0);
		executeUi132 = new Command("UI132 Execute", Command.OK, 1);
		executeUi150 = new Command("UI150 Execute", Command.OK, 1);
		executeOm44 = new Command("OpMin4.4 Execute", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 1);
		
		// instantiate the forms
		form132 = new Form("[UI132]"+titlePartK+titlePartO+titlePartR+titlePartV+titlePartA+titlePartN+titlePartT+"HeX EdItOr v.2.0");
		form150 = new Form("[UI150]"+titlePartK+titlePartO+titlePartR+titlePartV+titlePartA+titlePartN+titlePartT+"HeX EdItOr v.2.0");
		formOm44 = new Form("[OM4.4]"+titlePartK+titlePartO+titlePartR+titlePartV+titlePartA+titlePartN+titlePartT+"HeX EdItOr v.2.0");
		new Form(titlePartK+titlePartO+titlePartR+titlePartV+titlePartA+titlePartN+titlePartT+" HeX EdItOr OM.4.4");


	}
	
	/**
	 * Adds the mode and exit commands to the canvas, makes this MIDlet its listener, and shows it.
	 * startApp can run again after a pause. Adding a command already present on a Displayable has
	 * no effect in MIDP, so a repeat does not duplicate the commands.
	 */
	public void startApp() {
				aboutCanvas.repaint();
		aboutCanvas.setFullScreenMode(false);
		aboutCanvas.addCommand(selectUi132);
		aboutCanvas.addCommand(selectUi150);
		aboutCanvas.addCommand(selectOm44);
		aboutCanvas.addCommand(exitCommand);
		aboutCanvas.setCommandListener(this);
		display.setCurrent(aboutCanvas);
	}
	
	public void pauseApp() {
	 }
	public void destroyApp(boolean unconditional) {
		
	}
	
	// Shown over the form whose field holds no hex value from 0 to 7FFFFFFF.
	private void showError(Form form) {
		// The form is passed as the next displayable, so dismissing the alert returns to it with
		// the typed text still in place.
		display.setCurrent(new Alert("Error", "Enter a hex value from 0 to 7FFFFFFF", null, AlertType.ERROR), form);
	}
	
	/**
	 * Dispatches on the command's identity and ignores the displayable. Every command except
	 * backCommand sits on exactly one screen, and backCommand acts the same from all three forms.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			// Go through the motions of ending the app
			destroyApp(true);
			// notifyDestroyed does not invoke destroyApp itself, so the Exit branch calls
			// destroyApp first.
			notifyDestroyed();
		} else if (command == selectUi132 ) {
			// Reset the fields
			input132.setString("");
			// The same StringItems are reused on every visit. Blanking them here means a revisit
			// starts empty instead of showing the last results.
			readout132C.setText("");
			readout132D.setText("");
			readout132E.setText("");
			readout132F.setText("");
			readout132G.setText("");
			readout132H.setText("");
			readout132I.setText("");
			readout132J.setText("");
			readout132K.setText("");
			readout132L.setText("");
			readout132M.setText("");
			readout132N.setText("");
			readout132O.setText("");
			readout132P.setText("");
			
			// Display the form 132
			form132.append(input132);
			// asign readout for UI132
			form132.append(readout132C);
			// The append order fixes the on-screen order, with the input first. form132 must be
			// empty here, which Back ensures. MIDP's Form.append throws IllegalStateException for
			// an item that already belongs to a form.
			form132.append(readout132D);
			form132.append(readout132E);
			form132.append(readout132F);
			form132.append(readout132G);
			form132.append(readout132H);
			form132.append(readout132I);
			form132.append(readout132J);
			form132.append(readout132K);
			form132.append(readout132L);
			form132.append(readout132M);
			form132.append(readout132N);
			form132.append(readout132O);
			form132.append(readout132P);
			
			// add the execute and back commands
			form132.addCommand(executeUi132);
			form132.addCommand(backCommand);
			form132.setCommandListener(this);
			display.setCurrent(form132);
		} else if (command == executeUi132) {
			// The input is made relative to 0x2D2 and then shifted by each readout's constant. For
			// example, "2D2" gives 0 and C shows 2CDC, while "300" gives 0x2E and C shows 2D0A.
			// Empty text, text that is not hex, or hex above 7FFFFFFF shows an error over the form.
			try {
				valueUi132 = Integer.parseInt(input132.getString(),16) - 0x2D2;
			} catch (NumberFormatException error) {
				showError(form132);
				return;
			}
				// Each value is upper-cased to match the labels and ends with a newline. int
				// addition wraps, and toHexString prints negative results as unsigned 32-bit
				// values. Input 0 gives -0x2D2, so C shows 2A0A. Input 7FFFFFFF gives 7FFFFD2D,
				// and adding 2CDC wraps to 80002A09.
				readout132C.setText(Integer.toHexString(valueUi132 +0x2cdc).toUpperCase() + "\n");
				readout132D.setText(Integer.toHexString(valueUi132 +0x2cf8).toUpperCase() + "\n");
				readout132E.setText(Integer.toHexString(valueUi132 +0x2dbf).toUpperCase() + "\n");
				readout132F.setText(Integer.toHexString(valueUi132 +0x2ea1).toUpperCase() + "\n");
				readout132G.setText(Integer.toHexString(valueUi132 +0x2fc1).toUpperCase() + "\n");
				readout132H.setText(Integer.toHexString(valueUi132 +0x30d7).toUpperCase() + "\n");
				readout132I.setText(Integer.toHexString(valueUi132 +0x321b).toUpperCase() + "\n");
				readout132J.setText(Integer.toHexString(valueUi132 +0x3365).toUpperCase() + "\n");
				readout132K.setText(Integer.toHexString(valueUi132 +0x33d4).toUpperCase() + "\n");
				readout132L.setText(Integer.toHexString(valueUi132 +0x3444).toUpperCase() + "\n");
				readout132M.setText(Integer.toHexString(valueUi132 +0x34fa).toUpperCase() + "\n");
				readout132N.setText(Integer.toHexString(valueUi132 +0x35b9).toUpperCase() + "\n");
				readout132O.setText(Integer.toHexString(valueUi132 +0x3684).toUpperCase() + "\n");
				readout132P.setText(Integer.toHexString(valueUi132 +0x384b).toUpperCase() + "\n");
 				
		} else if (command == selectUi150 ) {
			// Reset the fields
			input150.setString("");
			// Blanks the reused input and readouts for UI150, the same as the UI132 branch.
			readout150A.setText("");
			readout150B.setText("");
			readout150C.setText("");
			readout150D.setText("");
			readout150E.setText("");
			readout150F.setText("");
			readout150G.setText("");
			readout150H.setText("");
			readout150I.setText("");
			readout150J.setText("");
			readout150K.setText("");
			readout150L.setText("");
			readout150M.setText("");
			readout150N.setText("");
			readout150O.setText("");
			readout150P.setText("");
			readout150Q.setText("");
			readout150R.setText("");
			
			// Display the form 150
			form150.append(input150);
			
			// asign readout for UI150
			form150.append(readout150A);
			// Appended in order, beneath the input field. form150 has to be empty for the same
			// reason as form132, and Back clears it.
			form150.append(readout150B);
			form150.append(readout150C);
			form150.append(readout150D);
			form150.append(readout150E);
			form150.append(readout150F);
			form150.append(readout150G);
			form150.append(readout150H);
			form150.append(readout150I);
			form150.append(readout150J);
			form150.append(readout150K);
			form150.append(readout150L);
			form150.append(readout150M);
			form150.append(readout150N);
			form150.append(readout150O);
			form150.append(readout150P);
			form150.append(readout150Q);
			form150.append(readout150R);
			
			// add the execute and back commands
			form150.addCommand(executeUi150);
			form150.addCommand(backCommand);
			form150.setCommandListener(this);
			display.setCurrent(form150);
		} else if (command == executeUi150) {
			// The base for UI150 is 0x316C. Input 316C gives 0 and A shows 59C0. Input 3200 gives
			// 0x94, so A shows 5A54. Empty or non-hex text shows the alert over form150 and leaves
			// the previous readouts untouched.
			try {
				valueUi150 = Integer.parseInt(input150.getString(),16) - 0x316C;
			} catch (NumberFormatException error) {
				showError(form150);
				return;
			}
				// The same wraparound holds here: input 7FFFFFFF gives 7FFFCE93, and adding 59C0
				// shows 80002853 in A.
				readout150A.setText(Integer.toHexString(valueUi150 +0x59c0).toUpperCase() + "\n");
				readout150B.setText(Integer.toHexString(valueUi150 +0x59dc).toUpperCase() + "\n");
				readout150C.setText(Integer.toHexString(valueUi150 +0x5aa3).toUpperCase() + "\n");
				readout150D.setText(Integer.toHexString(valueUi150 +0x5b85).toUpperCase() + "\n");
				readout150E.setText(Integer.toHexString(valueUi150 +0x5ca5).toUpperCase() + "\n");
				readout150F.setText(Integer.toHexString(valueUi150 +0x5dbb).toUpperCase() + "\n");
				readout150G.setText(Integer.toHexString(valueUi150 +0x5eff).toUpperCase() + "\n");
				readout150H.setText(Integer.toHexString(valueUi150 +0x6049).toUpperCase() + "\n");
				readout150I.setText(Integer.toHexString(valueUi150 +0x60b8).toUpperCase() + "\n");
				readout150J.setText(Integer.toHexString(valueUi150 +0x6128).toUpperCase() + "\n");
				readout150K.setText(Integer.toHexString(valueUi150 +0x61de).toUpperCase() + "\n");
				readout150L.setText(Integer.toHexString(valueUi150 +0x629d).toUpperCase() + "\n");
				readout150M.setText(Integer.toHexString(valueUi150 +0x6368).toUpperCase() + "\n");
				readout150N.setText(Integer.toHexString(valueUi150 +0x652f).toUpperCase() + "\n");
				readout150O.setText(Integer.toHexString(valueUi150 +0x6ad2).toUpperCase() + "\n");
				readout150P.setText(Integer.toHexString(valueUi150 +0x6fde).toUpperCase() + "\n");
				readout150Q.setText(Integer.toHexString(valueUi150 +0x77e7).toUpperCase() + "\n");
				readout150R.setText(Integer.toHexString(valueUi150 +0x7f11).toUpperCase() + "\n");
 				
		} else if (command == selectOm44 ) {
			// Reset the fields
			inputOm44.setString("");
			// Blanks the reused input and readouts for OM 4.4, the same as in the other modes.
			readoutOm44A.setText("");
			readoutOm44B.setText("");
			readoutOm44C.setText("");
			readoutOm44D.setText("");
			readoutOm44E.setText("");
			readoutOm44F.setText("");
			readoutOm44G.setText("");
			readoutOm44H.setText("");
			readoutOm44I.setText("");
			readoutOm44J.setText("");
			readoutOm44K.setText("");
			readoutOm44L.setText("");
			readoutOm44M.setText("");
			readoutOm44N.setText("");
			readoutOm44O.setText("");
			readoutOm44P.setText("");
			readoutOm44Q.setText("");
			readoutOm44R.setText("");
			// Display the form OM 4.4
			formOm44.append(inputOm44);
			
			// asign readout for OM 4.4
			formOm44.append(readoutOm44A);
			// Appended in order, beneath the input field. formOm44 must be empty here, and Back
			// guarantees that.
			formOm44.append(readoutOm44B);
			formOm44.append(readoutOm44C);
			formOm44.append(readoutOm44D);
			formOm44.append(readoutOm44E);
			formOm44.append(readoutOm44F);
			formOm44.append(readoutOm44G);
			formOm44.append(readoutOm44H);
			formOm44.append(readoutOm44I);
			formOm44.append(readoutOm44J);
			formOm44.append(readoutOm44K);
			formOm44.append(readoutOm44L);
			formOm44.append(readoutOm44M);
			formOm44.append(readoutOm44N);
			formOm44.append(readoutOm44O);
			formOm44.append(readoutOm44P);
			formOm44.append(readoutOm44Q);
			formOm44.append(readoutOm44R);
			
			// add the execute and back commands
			formOm44.addCommand(executeOm44);
			formOm44.addCommand(backCommand);
			formOm44.setCommandListener(this);
			display.setCurrent(formOm44);
		} else if (command == executeOm44) {
			// The base for OM 4.4 is 0x423. Input 423 gives 0 and A shows 316E. Input 500 gives
			// 0xDD, so A shows 324B. Parse failures show the alert over formOm44 and keep the
			// previous readouts.
			try {
				valueOm44 = Integer.parseInt(inputOm44.getString(),16) - 0x423;
			} catch (NumberFormatException error) {
				showError(formOm44);
				return;
			}
				readoutOm44A.setText(Integer.toHexString(valueOm44 +0x316e).toUpperCase() + "\n");
				readoutOm44B.setText(Integer.toHexString(valueOm44 +0x318a).toUpperCase() + "\n");
				readoutOm44C.setText(Integer.toHexString(valueOm44 +0x3251).toUpperCase() + "\n");
				readoutOm44D.setText(Integer.toHexString(valueOm44 +0x3333).toUpperCase() + "\n");
				readoutOm44E.setText(Integer.toHexString(valueOm44 +0x3453).toUpperCase() + "\n");
				readoutOm44F.setText(Integer.toHexString(valueOm44 +0x3569).toUpperCase() + "\n");
				readoutOm44G.setText(Integer.toHexString(valueOm44 +0x36ad).toUpperCase() + "\n");
				readoutOm44H.setText(Integer.toHexString(valueOm44 +0x37f7).toUpperCase() + "\n");
				readoutOm44I.setText(Integer.toHexString(valueOm44 +0x3866).toUpperCase() + "\n");
				readoutOm44J.setText(Integer.toHexString(valueOm44 +0x38d6).toUpperCase() + "\n");
				readoutOm44K.setText(Integer.toHexString(valueOm44 +0x398c).toUpperCase() + "\n");
				readoutOm44L.setText(Integer.toHexString(valueOm44 +0x3a4b).toUpperCase() + "\n");
				readoutOm44M.setText(Integer.toHexString(valueOm44 +0x3b16).toUpperCase() + "\n");
				readoutOm44N.setText(Integer.toHexString(valueOm44 +0x3cdd).toUpperCase() + "\n");
				readoutOm44O.setText(Integer.toHexString(valueOm44 +0x3ded).toUpperCase() + "\n");
				readoutOm44P.setText(Integer.toHexString(valueOm44 +0x3de9).toUpperCase() + "\n");
				// Q and R add the same constant, so both show the offset plus 0xB37. Input 423
				// shows B37 in each, and input 500 shows C14.
				readoutOm44Q.setText(Integer.toHexString(valueOm44 +0xb37).toUpperCase() + "\n");
				readoutOm44R.setText(Integer.toHexString(valueOm44 +0xb37).toUpperCase() + "\n");
 				
		} else if (command == backCommand) {
			// Clear all three forms
			form132.deleteAll();
			form150.deleteAll();
			formOm44.deleteAll();
			// Display the original canvas
			display.setCurrent(aboutCanvas);
			// Repaint the canvas to make sure the information is
			// displayed properly
			aboutCanvas.repaint();
		} 
	}
}

/*
 * Drives the hexEditor MIDlet in an emulator rooted in a fresh temporary folder for each test, and
 * checks the start canvas, its three forms, their error alert, Back and Exit. check holds the
 * steps the forms share: after the title line, every readout ends in "= " until Execute is
 * pressed, and then the given hex input must produce the given readout line.
 */
package app.hexeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import harness.Emulator;
import harness.Screen;

public class HexEditorTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private Emulator emu;

	@Before
	public void start() throws Exception {
		emu = Emulator.start("app.hexeditor.hexEditor", home.getRoot());
	}

	@Test
	public void startsOnTheAboutCanvasWithItsCommands() throws Exception {
		assertTrue(emu.screen() instanceof AboutCanvas);
		// Commands are compared as sets, so their order on the canvas does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("OM HUI 132", "OM HUI 150", "OpMin4.4", "Exit")),
				new HashSet<String>(emu.commands()));
		Screen screen = emu.paint();
		assertTrue(emu.text().contains("Created by: K O R V A N T "));
		assertTrue(emu.text().contains("HEX EDITOR Remod by Velund48"));
		// The first fill recorded while painting must be grey 0x808080.
		assertEquals(0x808080, (int) screen.fills.get(0));
	}

	@Test
	public void eachFormOpensEmptyAndExecuteFillsItsReadouts() throws Exception {
		check("OM HUI 132", "UI132 Execute", "300", "2C DC = 2D0A");
		check("OM HUI 150", "UI150 Execute", "3170", "59 C0 = 59C4");
		check("OpMin4.4", "OpMin4.4 Execute", "424", "31 6E = 316F");
	}

	private void check(String open, String execute, String input, String readout) throws Exception {
		emu.command(open);
		String[] lines = emu.text().split("\n");
		assertEquals("PNG Hex Value", lines[1]);
		for (int i = 2; i < lines.length; i++) {
			assertTrue(lines[i], lines[i].endsWith("= "));
		}
		emu.type("PNG Hex Value", input);
		emu.command(execute);
		assertTrue(emu.text(), emu.text().contains(readout + "\n"));
		emu.command("Back");
	}

	@Test
	public void executeOnNoHexValueShowsAnErrorOverTheForm() throws Exception {
		String[][] tries = { { "OM HUI 132", "UI132 Execute", "" }, { "OM HUI 150", "UI150 Execute", "G1" },
				{ "OpMin4.4", "OpMin4.4 Execute", "80000000" } };
		for (String[] t : tries) {
			emu.command(t[0]);
			emu.type("PNG Hex Value", t[2]);
			emu.command(t[1]);
			assertEquals("Error\nEnter a hex value from 0 to 7FFFFFFF\n", emu.text());
			emu.command("OK");
			// After OK the form comes back with the typed value still in its field.
			assertEquals("PNG Hex Value" + t[2], emu.text().split("\n")[1]);
			emu.command("Back");
		}
	}

	@Test
	public void backReturnsToTheCanvasAndAFormOpenedAgainIsNotDoubled() throws Exception {
		emu.command("OpMin4.4");
		int items = emu.text().split("\n").length;
		emu.command("Back");
		assertTrue(emu.screen() instanceof AboutCanvas);
		emu.command("OpMin4.4");
		// An unchanged line count shows that reopening the form does not append its items a second
		// time.
		assertEquals(items, emu.text().split("\n").length);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		emu.command("Exit");
		assertFalse(emu.running());
	}
}

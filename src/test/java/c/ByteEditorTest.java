package c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import c.dzanis.dzanis;
import harness.Emulator;
import harness.Screen;

public class ByteEditorTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private File root;
	private Emulator emu;

	@Before
	public void start() throws Exception {
		root = new File(home.getRoot(), ".microemulator/filesystem/c");
		root.mkdirs();
		// the options as a new VM has them: each test starts the editor afresh
		dzanis.cinitclone();
		emu = Emulator.start("c.dzanis.dzanis", home.getRoot());
	}

	private void open(String name, byte[] bytes) throws Exception {
		Files.write(new File(root, name).toPath(), bytes);
		emu.key(Canvas.KEY_NUM0);
		emu.type("file:///c/" + name);
		emu.command("Ok");
	}

	private void arrow(int gameAction) throws Exception {
		// getKeyCode maps a game action to this device's key, so the tests do not depend on key
		// numbers.
		emu.key(((Canvas) emu.screen()).getKeyCode(gameAction));
	}

	private String status() throws Exception {
		String[] lines = emu.text().split("\n");
		return lines[lines.length - 1];
	}

	/** Opens the menu entry by its number key, types into its box and presses Ok. */
	private void menu(int key, String typed) throws Exception {
		emu.key(key);
		emu.type(typed);
		emu.command("Ok");
	}

	@Test
	public void opensAFileAndMovesTheCursor() throws Exception {
		open("doc.bin", "Hola\n\u00d0\u00b0".getBytes("ISO-8859-1"));
		// Trace: "Hola" draws as it is, \n is below 32 and shows as '.', and D0 B0 decode to 'а'
		// with its second cell left blank. The empty line is the message, and "1/7 48" means
		// cursor 0 of 7 bytes, holding 'H'.
		assertEquals("Hola.а\n\n1/7 48\n", emu.text());
		arrow(Canvas.RIGHT);
		assertEquals("2/7 6F", status());
		arrow(Canvas.LEFT);
		arrow(Canvas.LEFT);
		assertEquals("1/7 48", status());

		emu.key(Canvas.KEY_NUM0);
		emu.type("file:///c/missing.bin");
		emu.command("Ok");
		Screen screen = emu.paint();
		// The failed open is drawn in red, and the document and the cursor stay as they were.
		assertEquals(0xFF0000, screen.find("No se puede abrir file:///c/missing.bin").color);
		assertEquals("Hola.а\nNo se puede abrir file:///c/missing.bin\n1/7 48\n", emu.text());
	}

	@Test
	public void arrowsTurnThePages() throws Exception {
		byte[] bytes = new byte[5000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ('a' + i % 26);
		}
		open("long.bin", bytes);
		// The first text line is one full row, so its length is the column count that DOWN moves
		// by.
		String first = emu.text().split("\n")[0];
		arrow(Canvas.DOWN);
		assertEquals("" + (first.length() + 1) + "/5000 " + EditorCanvas.toHex(bytes[first.length()]), status());
		while (emu.text().startsWith(first)) {
			arrow(Canvas.DOWN);
		}
		int cursor = Integer.parseInt(status().split("/")[0]) - 1;
		// The cursor grows in steps of the column count, and pageSize is a multiple of it. The
		// first DOWN that crosses a page therefore lands on that page's first byte, and the top
		// row must start there.
		assertEquals(new String(bytes, cursor, first.length(), "ISO-8859-1"), emu.text().split("\n")[0]);
	}

	@Test
	public void codeNumberAndCharacterEditTheByteAtTheCursor() throws Exception {
		open("doc.bin", "abc".getBytes());
		// Key 1 writes a hex code at the cursor: 4a is 'J', which replaces 'a'.
		menu(Canvas.KEY_NUM1, "4a");
		assertEquals("Jbc", emu.text().split("\n")[0]);
		arrow(Canvas.RIGHT);
		// Key 3 takes a decimal code: 67 is 'C'.
		menu(Canvas.KEY_NUM3, "67");
		assertEquals("JCc", emu.text().split("\n")[0]);
		emu.key(Canvas.KEY_NUM2);
		assertEquals("Texto Real\nC\n", emu.text());
		emu.type("Z");
		emu.command("Ok");
		// Ok inserts the Z before the cursor rather than replacing it, so "JCc" grows to "JZCc".
		assertEquals("JZCc", emu.text().split("\n")[0]);
	}

	@Test
	public void addsTextAndReplacesAStringWithALengthHeader() throws Exception {
		// Bytes 1 and 0 show as dots, and 0, 3 form a 16-bit length header before "foo".
		open("doc.bin", new byte[] { 'x', 1, 0, 3, 'f', 'o', 'o', '!' });
		// The inserted bytes come out highlighted, so they are drawn in the background's white.
		menu(Canvas.KEY_NUM4, "ab");
		Screen screen = emu.paint();
		assertEquals(0xFFFFFF, screen.find("a").color);
		assertEquals(0xFFFFFF, screen.find("b").color);
		assertEquals("abx...foo!", emu.text().split("\n")[0]);

		emu.key(Canvas.KEY_NUM9);
		for (int i = 0; i < 6; i++) {
			arrow(Canvas.RIGHT);
		}
		emu.key(Canvas.KEY_NUM4);
		// On a length-prefixed string, key 4 offers that string for replacing, with its length of
		// 3 in the title.
		assertEquals("Cadena3 b\nfoo\n", emu.text());
		emu.type("hello");
		emu.command("Ok");
		assertEquals("abx...hello!", emu.text().split("\n")[0]);
		emu.key(Canvas.KEY_NUM0);
		// Volver leaves the open box without reading anything.
		emu.command("Volver");
		emu.key(Canvas.KEY_POUND);
		emu.type("out.bin");
		emu.command("Guardar");
		// The header is rewritten from 0,3 to 0,5 for "hello", and every other byte is kept.
		assertArrayEquals(new byte[] { 'a', 'b', 'x', 1, 0, 5, 'h', 'e', 'l', 'l', 'o', '!' },
				Files.readAllBytes(new File(root, "out.bin").toPath()));
	}

	@Test
	public void clearAndTransliterationInTheTextBox() throws Exception {
		open("doc.bin", "x".getBytes());
		emu.key(Canvas.KEY_NUM4);
		// Esp->Rus appears only once the Traducción extra is chosen in the options that '*' opens.
		assertFalse(emu.commands().contains("Esp->Rus"));
		emu.command("Volver");
		emu.key(Canvas.KEY_STAR);
		emu.choose("Extras", "Traducción", true);
		emu.command("Ok");
		emu.key(Canvas.KEY_NUM4);
		emu.type("privet");
		emu.command("Esp->Rus");
		assertEquals("Inserte Texto\nпривет\n", emu.text());
		emu.command("Rus->Esp");
		assertEquals("Inserte Texto\nprivet\n", emu.text());
		emu.command("Borrar");
		assertEquals("Inserte Texto\n\n", emu.text());
	}

	@Test
	public void addsAndRemovesZeroBytesAndJumpsToAPosition() throws Exception {
		open("doc.bin", "abcd".getBytes());
		arrow(Canvas.RIGHT);
		// Key 5 inserts three zero bytes at the cursor, so "abcd" grows to seven bytes and the
		// cursor byte reads 00.
		menu(Canvas.KEY_NUM5, "3");
		assertEquals("1/7 00", status().replace("2/", "1/"));
		assertEquals("a...bcd", emu.text().split("\n")[0]);
		// Key 6 removes two bytes: 7 - 2 = 5.
		menu(Canvas.KEY_NUM6, "2");
		assertEquals("a.bcd", emu.text().split("\n")[0]);
		// Key 7 jumps to a 1-based position: 4 is cursor 3, which holds 'c' (63). 99 stops at the
		// last byte and 0 stops at the first.
		menu(Canvas.KEY_NUM7, "4");
		assertEquals("4/5 63", status());
		menu(Canvas.KEY_NUM7, "99");
		assertEquals("5/5 64", status());
		menu(Canvas.KEY_NUM7, "0");
		assertEquals("1/5 61", status());
	}

	@Test
	public void emptyNumbersAndALoneLeadByteInASearchKeepTheEditorRunning() throws Exception {
		open("doc.bin", "abcd".getBytes());
		arrow(Canvas.RIGHT);
		menu(Canvas.KEY_NUM7, "");
		menu(Canvas.KEY_NUM5, "");
		menu(Canvas.KEY_NUM6, "");
		// Empty input for the jump, the insert and the removal leaves the document, the cursor and
		// the message unchanged.
		assertEquals("abcd\n\n2/4 62\n", emu.text());
		emu.key(Canvas.KEY_NUM8);
		emu.type("Codigo:", "D0");
		emu.command("Codificar texto");
		// D0 on its own still fills the numeric field with 208. Going the other way, 65 209
		// becomes 41D1.
		assertTrue(emu.text().endsWith("Codigo:D0\nCodigo numerico:208 \n"));
		emu.type("Texto:", "");
		emu.type("Codigo:", "");
		emu.type("Codigo numerico:", "65 209");
		emu.command("Codificar texto");
		assertTrue(emu.text().endsWith("Codigo:41D1\nCodigo numerico:65 209 \n"));
	}

	@Test
	public void searchesByTextHexAndNumbers() throws Exception {
		open("doc.bin", "xlo lo lo".getBytes());
		emu.key(Canvas.KEY_NUM8);
		emu.type("Texto:", "lo");
		emu.command("Codificar texto");
		// Codificar texto only fills the hex and decimal fields from the text; each number in the
		// decimal field is followed by a space.
		assertEquals("Búsqueda\nTexto:lo\nCodigo:6C6F\nCodigo numerico:108 111 \n", emu.text());
		emu.command("Ok");
		// The first "lo" is at index 1, after the 'x'. The match is highlighted, so its 'l' is
		// drawn in white.
		assertEquals("2/9 6C", status());
		assertEquals(0xFFFFFF, emu.paint().find("l").color);

		emu.key(Canvas.KEY_NUM8);
		emu.type("Texto:", "");
		emu.type("Codigo:", "6C6F");
		emu.command("Ok");
		// Each search starts past the last match, so the same bytes are found next at position 5,
		// and then at position 8.
		assertEquals("5/9 6C", status());

		emu.key(Canvas.KEY_NUM8);
		emu.type("Texto:", "");
		emu.type("Codigo:", "");
		emu.type("Codigo numerico:", "108 111");
		emu.command("Ok");
		assertEquals("8/9 6C", status());

		emu.key(Canvas.KEY_NUM9);
		// Key 9 drops the highlight, and the 'l' is back in the text colour.
		assertEquals(0x000000, emu.paint().find("l").color);
	}

	@Test
	public void optionsAreAppliedStoredAndBackAfterARestart() throws Exception {
		open("doc.bin", "ab".getBytes());
		emu.key(Canvas.KEY_STAR);
		emu.type("Añadir texto", "FF0000");
		emu.type("Color de fondo", "00ff00");
		emu.choose("Tamaño de fuente", "Fuente grande", true);
		emu.choose("Estilo de fuente", "ESTILO CURSIVA", true);
		emu.choose("Extras", "Reubicación", true);
		emu.command("Ok");
		Screen screen = emu.paint();
		Screen.Text a = screen.find("a");
		assertEquals(0xFF0000, a.color);
		assertEquals(Font.SIZE_LARGE, a.font.getSize());
		assertEquals(Font.STYLE_ITALIC, a.font.getStyle());
		// The first fill is the new green background.
		assertEquals(0x00FF00, (int) screen.fills.get(0));

		dzanis.cinitclone();
		emu = emu.restart();
		emu.key(Canvas.KEY_STAR);
		// After the restart the options are read back from the store. The colours come back in hex
		// without leading zeros, so 00ff00 shows as FF00.
		assertEquals("Opciones\nAñadir textoFF0000\nColor de fondoFF00\nTamaño de fuente [Fuente grande]\n"
				+ "Estilo de fuente [ESTILO CURSIVA]\nExtras [Reubicación]\n", emu.text());
		emu.type("Añadir texto", "XYZ");
		emu.command("Ok");
		// An invalid text colour leaves the status drawn in colour 0.
		assertEquals(0, emu.paint().find("/").color);
	}

	@Test
	public void savesUnderANewNameOnly() throws Exception {
		open("doc.bin", "abc".getBytes());
		menu(Canvas.KEY_NUM1, "41");
		emu.key(Canvas.KEY_POUND);
		assertEquals("Guardar como\ndoc.bin\n", emu.text());
		emu.type("");
		// An empty name keeps the save box open.
		emu.command("Guardar");
		assertTrue(emu.text().startsWith("Guardar como"));
		emu.type("doc.bin");
		emu.command("Guardar");
		assertTrue(emu.text().contains("Esto ya está ahí!"));
		// An existing name is refused, and doc.bin keeps its bytes even with the edit pending.
		assertArrayEquals("abc".getBytes(), Files.readAllBytes(new File(root, "doc.bin").toPath()));
		emu.key(Canvas.KEY_POUND);
		emu.type("copy.bin");
		emu.command("Guardar");
		assertTrue(emu.text().contains("El nuevo archivo se ha creado"));
		// Only a new name receives the edited bytes, with 'A' from code 41.
		assertArrayEquals("Abc".getBytes(), Files.readAllBytes(new File(root, "copy.bin").toPath()));
	}

	@Test
	public void fireOpensTheMenu() throws Exception {
		open("doc.bin", "abc".getBytes());
		arrow(Canvas.FIRE);
		assertTrue(emu.text().startsWith("Inserte:\nCodigo\nTexto Real\n"));
		emu.select("No de caracter");
		emu.type("3");
		emu.command("Ok");
		// From the FIRE menu, "No de caracter" takes a 1-based position: 3 lands on 'c'.
		assertEquals("3/3 63", status());
	}
}

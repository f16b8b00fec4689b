/*
 * Drives the language editor MIDlet through the headless emulator as a user would, against files
 * written under a temporary home, and checks both the screens it shows and the bytes it saves.
 * Each test starts with c/games, c/games/sub and a second root e, and the setup walks the file
 * browser to c/games. Two helpers build the binary string files the editor reads: a little-endian
 * offset table (lng) and a big-endian count followed by length-prefixed strings (lang). Files are
 * written after the browser has listed the folder, so tests re-enter it before selecting them.
 */
package cyratro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import d.javay.microedition.lcdui.Database;
import d.javay.microedition.lcdui.TextBoz;
import harness.Emulator;

public class LangEditorTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private File folder;
	private Emulator emu;

	@Before
	public void start() throws Exception {
		// Root c of the emulated filesystem; c/../e resolves to a sibling folder, so the root list
		// shows both c/ and e/.
		File c = new File(home.getRoot(), ".microemulator/filesystem/c");
		folder = new File(c, "games");
		folder.mkdirs();
		new File(c, "../e").mkdir();
		new File(folder, "sub").mkdir();
		emu = Emulator.start("cyratro.Main", home.getRoot());
		// the browser opens where the last test left it: back up to the roots
		while (!"List".equals(emu.screen().getTitle())) {
			emu.select("..");
		}
		// The title "List" marks the root list, and from there c/ then games/ leaves every test
		// looking at c/games.
		emu.select("c/");
		emu.select("games/");
	}

	private File write(String name, byte[] bytes) throws Exception {
		File file = new File(folder, name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** A .lng file as CyraTro reads it: little-endian size, version, count, offsets, UTF-8 text. */
	private static byte[] lng(int version, String... strings) throws Exception {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		// The first offset sits just past the header, counted from the version byte: one version
		// byte, a two-byte count and n+1 two-byte offsets, so (n+1)*2+3, which is 4*2+3 = 11 for
		// three strings.
		int offset = ((strings.length + 1) << 1) + 3;
		head.write(version);
		short16(head, strings.length);
		short16(head, offset);
		for (String s : strings) {
			byte[] b = s.getBytes("UTF-8");
			text.write(b);
			// Each string adds its end offset, so string i spans offset i to offset i+1; for
			// "Start", "Пуск" and "Exit" (5, 8 and 4 UTF-8 bytes) the offsets run 11, 16, 24, 28.
			short16(head, offset += b.length);
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The leading size counts its own two bytes: 2 + 11 header bytes + 17 text bytes = 30 in
		// that example.
		short16(file, 2 + head.size() + text.size());
		head.writeTo(file);
		text.writeTo(file);
		return file.toByteArray();
	}

	/**
	 * Writes the low byte first; bits above 16 are dropped, so values over 65535 wrap.
	 */
	private static void short16(ByteArrayOutputStream out, int value) {
		out.write(value & 0xff);
		out.write(value >> 8 & 0xff);
	}

	private static byte[] lang(String... strings) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// DataOutputStream is big-endian: a two-byte count, then each string as modified UTF-8
		// behind its own two-byte length.
		out.writeShort(strings.length);
		for (String s : strings) {
			out.writeUTF(s);
		}
		return bytes.toByteArray();
	}

	/**
	 * Stepping out and back in makes the browser list files written after it first showed the
	 * folder.
	 */
	private void reopenFolder() throws Exception {
		emu.select("..");
		emu.select("games/");
	}

	/** Edits the list entry in the TextBoz and OKs it. */
	private void edit(String entry, String text) throws Exception {
		// The selected entry must open the TextBoz; Emulator.type sets the field with this label,
		// and OK commits the text to the content list.
		emu.select(entry);
		assertTrue(emu.screen() instanceof TextBoz);
		emu.type("Google Translate", text);
		emu.command("OK");
	}

	@Test
	public void browsesRootsFoldersAndBackUp() throws Exception {
		// Each listing shows the current path as its title, then .. and the entries, with folders
		// marked by a trailing slash.
		assertEquals("c/games/\n..\nsub/\n", emu.text());
		emu.select("sub/");
		assertEquals("c/games/sub/\n..\n", emu.text());
		emu.select("..");
		emu.select("..");
		assertEquals("c/\n..\ngames/\n", emu.text());
		emu.select("..");
		assertEquals("List\nc/\ne/\n", emu.text());
		assertSame(Main.driveIcon, ((List) emu.screen()).getImage(0));
	}

	@Test
	public void editsAndSavesALngFile() throws Exception {
		File file = write("menu.lng", lng(1, "Start", "Пуск", "Exit"));
		reopenFolder();
		// Index 2 is menu.lng, after .. and sub/; a .lng name gets the language icon.
		assertSame(Main.langIcon, ((List) emu.screen()).getImage(2));
		emu.select("menu.lng");
		assertEquals("Content\nStart\nПуск\nExit\n", emu.text());

		// Back from the text box, including after Clear, leaves the list as it was, so nothing is
		// kept without OK.
		emu.select("Exit");
		emu.command("Back");
		assertEquals("Content\nStart\nПуск\nExit\n", emu.text());
		emu.select("Start");
		emu.command("Clear");
		assertEquals("", ((TextBoz) emu.screen()).getString());
		emu.command("Back");

		edit("Пуск", "Старт");
		assertEquals("Content\nStart\nСтарт\nExit\n", emu.text());
		assertSame(Main.editedIcon, ((List) emu.screen()).getImage(1));
		emu.command("Save");
		assertEquals("Lang Editor\nSaved\n", emu.text());
		emu.command("OK");
		// Saving rebuilds the offsets and raises the version from 1 to 2; Старт is 10 UTF-8 bytes
		// against 8 for Пуск, so the last offset and the size each grow by 2.
		assertArrayEquals(lng(2, "Start", "Старт", "Exit"), Files.readAllBytes(file.toPath()));

		emu.command("Close");
		emu.select("menu.lng");
		assertEquals("Content\nStart\nСтарт\nExit\n", emu.text());
	}

	@Test
	public void refusesALngFileOfAHigherVersionOrCutShort() throws Exception {
		// Version 3 is above what the editor accepts, and cut.lng loses its last two bytes, so its
		// final string runs past the end of the file.
		write("new.lng", lng(3, "A"));
		byte[] full = lng(1, "Start", "Exit");
		write("cut.lng", Arrays.copyOf(full, full.length - 2));
		reopenFolder();
		emu.select("new.lng");
		assertEquals("Lang Editor\nWrong .Lng file\n", emu.text());
		emu.command("OK");
		emu.select("cut.lng");
		// The short read is reported as the exception's name; after OK, either failure returns to
		// the folder listing.
		assertEquals("Lang Editor\njava.io.EOFException\n", emu.text());
		emu.command("OK");
		assertEquals("c/games/", emu.screen().getTitle());
	}

	@Test
	public void editsALangFileOnSelectAndAnyFileOnOpen() throws Exception {
		// strings.bin has the same layout but is not opened on select, so it is highlighted and
		// opened with the Open command.
		File lang = write("text.lang", lang("Hello", "World"));
		File other = write("strings.bin", lang("One"));
		reopenFolder();
		emu.select("text.lang");
		assertEquals("Content\nHello\nWorld\n", emu.text());
		edit("World", "Welt");
		emu.command("Save");
		emu.command("OK");
		assertArrayEquals(lang("Hello", "Welt"), Files.readAllBytes(lang.toPath()));
		emu.command("Close");

		emu.highlight("strings.bin");
		emu.command("Open");
		assertEquals("Content\nOne\n", emu.text());
		edit("One", "Eins");
		emu.command("Save");
		// The bytes are checked right after Save, before any alert is dismissed.
		assertArrayEquals(lang("Eins"), Files.readAllBytes(other.toPath()));
	}

	@Test
	public void editsTheTextConstantsOfAClassFile() throws Exception {
		byte[] original = Files.readAllBytes(Paths.get(getClass().getResource("/app/hexeditor/AboutCanvas.class").toURI()));
		File file = write("AboutCanvas.class", original);
		reopenFolder();
		assertSame(Main.classIcon, ((List) emu.screen()).getImage(1));
		emu.select("AboutCanvas.class");
		assertEquals("Content\n/s.png\nCreated by: K O R V A N T \nHEX EDITOR Remod by Velund48\n", emu.text());
		edit("/s.png", "/icon.png");
		emu.command("Save");

		byte[] saved = Files.readAllBytes(file.toPath());
		// Constant-pool strings are length-prefixed, so "/icon.png" (9 bytes) in place of "/s.png"
		// (6 bytes) grows the file by exactly 3.
		assertEquals(original.length + 3, saved.length);
		final byte[] bytes = saved;
		// Defining the saved bytes as a class makes the JVM parse them, and that fails if the
		// lengths or the constant pool no longer agree.
		Class<?> loaded = new ClassLoader(getClass().getClassLoader()) {
			Class<?> load() {
				return defineClass("app.hexeditor.AboutCanvas", bytes, 0, bytes.length);
			}
		}.load();
		assertEquals("app.hexeditor.AboutCanvas", loaded.getName());
		// ISO-8859-1 maps each byte to one char, so the substring search sees the raw bytes.
		assertTrue(new String(saved, "ISO-8859-1").contains("/icon.png"));
		assertFalse(new String(saved, "ISO-8859-1").contains("/s.png"));
	}

	@Test
	public void sizeChangesTheFileToTheTypedSize() throws Exception {
		File file = write("data.bin", new byte[] { 1, 2, 3, 4, 5 });
		reopenFolder();
		emu.highlight("data.bin");
		emu.command("Size");
		// The form shows the current length, and its New Dimensions field starts at that value.
		assertEquals("Data file\nSize:5 byte\nNew Dimensions5\n", emu.text());
		emu.type("New Dimensions", "3");
		emu.command("OK");
		assertEquals("Lang Editor\nNew size: 3 byte\n", emu.text());
		emu.command("OK");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(file.toPath()));
		emu.command("Back");
		assertEquals("c/games/", emu.screen().getTitle());

		emu.highlight("data.bin");
		emu.command("Size");
		emu.type("New Dimensions", "6");
		emu.command("OK");
		emu.command("OK");
		// Growing the file pads the new bytes with zeros; shrinking it kept the first bytes.
		assertArrayEquals(new byte[] { 1, 2, 3, 0, 0, 0 }, Files.readAllBytes(file.toPath()));
		emu.command("Back");

		emu.highlight("data.bin");
		emu.command("Size");
		emu.type("New Dimensions", "");
		emu.command("OK");
		// An empty entry is rejected with a message, and the length stays 6.
		assertEquals("Lang Editor\nNot a number: \n", emu.text());
		assertEquals(6, file.length());
	}

	@Test
	public void helpAndAboutShowTheirFormsAndExitEnds() throws Exception {
		emu.command("Help");
		assertTrue(emu.text().startsWith("Help\nThis program is designed to edit a lang file"));
		emu.command("Back");
		emu.command("About");
		assertTrue(emu.text().startsWith("Introduction\nLang Editor v1\n"));
		emu.command("Back");
		assertEquals("c/games/", emu.screen().getTitle());
		emu.command("Exit");
		// After Exit the host no longer runs this MIDlet, so running() turns false.
		assertFalse(emu.running());
	}

	@Test
	public void textBozCancelRecoveryAndStoredChoices() throws Exception {
		// Saves three values with saveInterface and then zeroes the static fields, so any choices
		// the form shows must come from what was saved.
		Database.oldindex = 11;
		Database.newindex = 34;
		Database.net = 1;
		Database.saveInterface();
		Database.oldindex = Database.newindex = Database.net = 0;
		write("text.lang", lang("Hello"));
		reopenFolder();
		emu.select("text.lang");
		emu.select("Hello");
		String shown = emu.text();
		assertTrue(shown, shown.contains("Original Language [Russian]\nLanguages [Spanish]\n"));
		assertTrue(shown, shown.contains("Network Settings [CMNET]\n"));
		emu.type("Google Translate", "Changed");
		// Both Cancel and Recovery put back the text the box held when it opened.
		emu.button("Cancel");
		assertEquals("Hello", ((TextBoz) emu.screen()).getString());
		emu.type("Google Translate", "Changed");
		emu.button("Recovery");
		assertEquals("Hello", ((TextBoz) emu.screen()).getString());
	}
}

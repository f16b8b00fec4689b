/*
 * Exercises the translation features of two MIDlets against an HTTP server that starts once for
 * the class and stops after it. The language editor test writes a .lang file under c/ and opens
 * it. It translates entries from the text box form and checks the result field, the remembered
 * language and network choices, and what OK stores in the list. The dzanis tests turn on an extras
 * option, type text and use its translate commands both ways. One of them points http.proxyPort at
 * a local server that answers with no body, then restores the setting.
 */
package translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import harness.Emulator;

/** Both editors' translations, through the stand-in server as the JVM's HTTP proxy. */
public class TranslationTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	/**
	 * Shared by all tests; port 0 lets the system pick a free port.
	 */
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TranslationServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private File root() {
		File root = new File(home.getRoot(), ".microemulator/filesystem/c");
		root.mkdirs();
		return root;
	}

	/**
	 * Writes the same big-endian count and UTF layout that a .lang file uses, starts at the root
	 * list and opens t.lang, leaving its content list on screen.
	 */
	private Emulator langEditorOn(String... strings) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(strings.length);
		for (String s : strings) {
			out.writeUTF(s);
		}
		Files.write(new File(root(), "t.lang").toPath(), bytes.toByteArray());
		Emulator emu = Emulator.start("cyratro.Main", home.getRoot());
		emu.select("c/");
		emu.select("t.lang");
		return emu;
	}

	@Test
	public void textBozTranslatesInBothNetworkModesAndStoresTheChoices() throws Exception {
		Emulator emu = langEditorOn("Hello world", "good day", "");
		emu.select("Hello world");
		emu.choose("Languages", "Russian", true);
		emu.choose("Network Settings", "CMNET", true);
		emu.button("Translation");
		// The translation arrives later, so the test polls the field instead of reading it at
		// once.
		emu.waitFor("Google Translateпривет мир\n");
		emu.button("Cancel");
		assertTrue(emu.text().contains("Google TranslateHello world\n"));
		emu.command("Back");

		emu.select("good day");
		String shown = emu.text();
		// The next entry's form opens with the choices picked for the previous one.
		assertTrue(shown, shown.contains("Languages [Russian]\n"));
		assertTrue(shown, shown.contains("Network Settings [CMNET]\n"));
		emu.choose("Languages", "Spanish", true);
		emu.choose("Network Settings", "CMWAP", true);
		emu.button("Translation");
		emu.waitFor("Google Translatebueno día\n");
		emu.command("OK");
		// OK writes the translation into the list; the third, empty entry still shows as an empty
		// line.
		assertEquals("Content\nHello world\nbueno día\n\n", emu.text());

		emu.select("");
		emu.button("Translation");
		// Translating the empty entry leaves the field empty after a short wait.
		Thread.sleep(300);
		assertTrue(emu.text().contains("Google Translate\n"));
	}

	private Emulator dzanisWithTranslations() throws Exception {
		Emulator emu = Emulator.start("c.dzanis.dzanis", home.getRoot());
		// The star key brings up a form whose Extras group gets this entry ticked, confirmed with
		// Ok.
		emu.key(Canvas.KEY_STAR);
		emu.choose("Extras", "Reubicación", true);
		emu.command("Ok");
		return emu;
	}

	@Test
	public void dzanisTranslatesEnglishToRussianAndBack() throws Exception {
		Files.write(new File(root(), "doc.bin").toPath(), "x".getBytes());
		Emulator emu = dzanisWithTranslations();
		// Key 0 asks for a file path and key 4 for text; each is typed into the current text box.
		emu.key(Canvas.KEY_NUM0);
		emu.type("file:///c/doc.bin");
		emu.command("Ok");
		emu.key(Canvas.KEY_NUM4);
		emu.type("hello world");
		emu.command("Eng->Rus");
		assertEquals("Inserte Texto\nпривет мир\n", emu.text());
		emu.command("Rus->Eng");
		assertEquals("Inserte Texto\nhello world\n", emu.text());
	}

	@Test
	public void dzanisReportsAnEmptyReplyAsAnError() throws Exception {
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> {
			// A length of -1 sends the headers with no body, giving an empty reply.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		// The previous port is put back in finally, so later tests still reach the shared server.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
		try {
			Emulator emu = dzanisWithTranslations();
			emu.key(Canvas.KEY_NUM4);
			emu.type("hello");
			emu.command("Eng->Rus");
			assertEquals("Inserte Texto\nError!\n", emu.text());
		} finally {
			System.setProperty("http.proxyPort", port);
			empty.stop(0);
		}
	}
}

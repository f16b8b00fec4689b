/*
 * STAND-IN: the translation services the two editors call, which can't be reached here. TextBoz
 * (language-file editor) asks an online translate API for JSON under "translatedText"; dzanis
 * (byte/text editor) asks a translator site that speaks Russian in Latin letters. This one small
 * server answers both by path, translating word by word with its own small dictionary (English,
 * Russian, Spanish); a word it does not hold stays as it is. main() starts it on this machine,
 * points the JVM's HTTP proxy at it, so that every HTTP request of the MIDlets (the gateway
 * address TextBoz names included) reaches it and none leaves the machine, then runs MicroEmulator.
 */
package translator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class TranslationServer implements HttpHandler {
	/** The first row names the languages of the columns. */
	private static final String[][] WORDS = {
		{ "en", "ru", "es" },
		{ "hello", "привет", "hola" },
		{ "world", "мир", "mundo" },
		{ "good", "хороший", "bueno" },
		{ "day", "день", "día" },
		{ "friend", "друг", "amigo" },
		{ "house", "дом", "casa" },
		{ "water", "вода", "agua" },
		{ "cat", "кот", "gato" },
		{ "dog", "собака", "perro" },
		{ "new", "новый", "nuevo" },
		{ "game", "игра", "juego" },
		{ "yes", "да", "sí" },
		{ "no", "нет", "no" },
	};

	/** Russian letters as the byte editor writes them in Latin letters. */
	private static final String[][] LETTERS = {
		{ "а", "a" }, { "б", "b" }, { "в", "v" }, { "г", "g" }, { "д", "d" }, { "е", "e" },
		{ "ё", "jo" }, { "ж", "zh" }, { "з", "z" }, { "и", "i" }, { "й", "jj" }, { "к", "k" },
		{ "л", "l" }, { "м", "m" }, { "н", "n" }, { "о", "o" }, { "п", "p" }, { "р", "r" },
		{ "с", "s" }, { "т", "t" }, { "у", "u" }, { "ф", "f" }, { "х", "kh" }, { "ц", "c" },
		{ "ч", "ch" }, { "ш", "sh" }, { "щ", "hh" }, { "ъ", "''" }, { "ы", "y" }, { "ь", "'" },
		{ "э", "eh" }, { "ю", "ju" }, { "я", "ja" },
	};

	/** Starts the server on the loopback port (0: any free one) and makes it the JVM's HTTP proxy. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new TranslationServer());
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** Starts the server, then MicroEmulator's window with these arguments. */
	public static void main(String[] args) throws Exception {
		start(0);
		org.microemu.app.Main.main(args);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		String body;
		if (path.endsWith("/language/translate") && query.containsKey("langpair")) {
			String[] pair = query.get("langpair").split("\\|");
			String text = translate(query.get("q"), pair[0], pair[pair.length - 1], false);
			body = "{\"responseData\": {\"translatedText\":\"" + text.replace("\"", "\\u0026quot;")
					+ "\"}, \"responseDetails\": null, \"responseStatus\": 200}";
		} else if (path.equals("/t/") && query.containsKey("t")) {
			// v=2: English to Russian in Latin letters; v=1 the other way. The caller drops the
			// reply's first character.
			String text = query.get("t");
			body = "\n" + ("2".equals(query.get("v")) ? latin(translate(text, "en", "ru", false))
					: translate(text, "ru", "en", true));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream output = exchange.getResponseBody();
		output.write(bytes);
		output.close();
	}

	private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	/**
	 * Word by word; a word the dictionary does not hold in both languages stays as it came. With
	 * latinRussian the words are Russian in Latin letters.
	 */
	static String translate(String text, String from, String to, boolean latinRussian) {
		StringBuilder out = new StringBuilder();
		for (String word : text.split(" ", -1)) {
			String found = lookUp(latinRussian ? cyrillic(word) : word, from, to);
			out.append(out.length() > 0 ? " " : "").append(found != null ? found : word);
		}
		return out.toString();
	}

	private static String lookUp(String word, String from, String to) {
		int source = column(from);
		int target = column(to);
		for (int i = 1; i < WORDS.length && source >= 0 && target >= 0; i++) {
			if (WORDS[i][source].equalsIgnoreCase(word)) {
				return WORDS[i][target];
			}
		}
		return null;
	}

	private static int column(String language) {
		for (int i = 0; i < WORDS[0].length; i++) {
			if (WORDS[0][i].equals(language)) {
				return i;
			}
		}
		return -1;
	}

	static String latin(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			String c = text.substring(i, i + 1);
			for (String[] letter : LETTERS) {
				if (letter[0].equals(c)) {
					c = letter[1];
					break;
				}
			}
			out.append(c);
		}
		return out.toString();
	}

	/** Latin letters back to Russian, a two-letter spelling before a one-letter one. */
	static String cyrillic(String text) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			String match = null;
			for (int length = 2; length > 0 && match == null; length--) {
				for (String[] letter : LETTERS) {
					if (letter[1].length() == length && text.startsWith(letter[1], i)) {
						match = letter[0];
						i += length;
						break;
					}
				}
			}
			if (match == null) {
				match = text.substring(i, i + 1);
				i++;
			}
			out.append(match);
		}
		return out.toString();
	}
}

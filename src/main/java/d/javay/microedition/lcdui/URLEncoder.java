package d.javay.microedition.lcdui;

import java.io.UnsupportedEncodingException;

/**
 * Form-encodes text for a URL query: letters, digits and "-_.*" stay, a space becomes '+', every
 * other byte of the text in the given charset becomes %XX.
 */
public final class URLEncoder {
	public static String encode(String text, String charset) {
		byte[] bytes;
		try {
			bytes = text.getBytes(charset);
		} catch (UnsupportedEncodingException error) {
			throw new IllegalArgumentException(charset);
		}
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.*".indexOf(b) != -1) {
				encoded.append((char) b);
			} else if (b == ' ') {
				encoded.append('+');
			} else {
				encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return encoded.toString();
	}
}

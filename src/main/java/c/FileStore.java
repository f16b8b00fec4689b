/*
 * Each method opens its own FileConnection from the URL and closes it in a finally block, so no
 * connection outlives a call. exists and create turn every failure into false, while read lets the
 * exception reach its caller, where EditorCanvas shows it as a red message.
 */
package c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads and writes whole files by their file:/// URL.
 */
public final class FileStore {
	public static boolean exists(String url) {
		try {
			FileConnection connection = (FileConnection) Connector.open(url);
			try {
				return connection.exists();
			} finally {
				connection.close();
			}
		} catch (Exception error) {
			return false;
		}
	}

	/** Creates the file with data; false where that fails. */
	public static boolean create(String url, byte[] data) {
		try {
			FileConnection connection = (FileConnection) Connector.open(url);
			try {
				// FileConnection.create throws on a file that is already there, so this method
				// never overwrites; the caller gets false instead.
				connection.create();
				OutputStream output = connection.openOutputStream();
				output.write(data);
				output.close();
				return true;
			} finally {
				connection.close();
			}
		} catch (Exception error) {
			return false;
		}
	}

	public static byte[] read(String url) throws IOException {
		FileConnection connection = (FileConnection) Connector.open(url);
		try {
			InputStream input = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Only n bytes of each pass are copied, so a short read is kept whole and a stale
			// buffer tail is never written.
			while ((n = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			input.close();
			return bytes.toByteArray();
		} finally {
			connection.close();
		}
	}
}

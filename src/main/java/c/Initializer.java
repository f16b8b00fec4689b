package c;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

import c.dzanis.dzanis;

/**
 * Runs after the canvas exists: where the phone has a file API, the first file root becomes the
 * folder the editor starts in.
 */
public final class Initializer {
	static String startFolder = "";

	public Initializer() {
		if (dzanis.hasFileSupport()) {
			Enumeration roots = FileSystemRegistry.listRoots();
			if (roots.hasMoreElements()) {
				startFolder = "file:///" + roots.nextElement();
			}
		}
	}
}

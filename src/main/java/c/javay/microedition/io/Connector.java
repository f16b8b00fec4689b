package c.javay.microedition.io;

import java.io.IOException;

import javax.microedition.io.Connection;

public class Connector {
	public static Connection open(String name) throws IOException {
		return javax.microedition.io.Connector.open(name);
	}
}

package lib;

public class Class {
	/**
	 * The class of that name; throws where the platform has none.
	 */
	public static java.lang.Class corName(String className) throws ClassNotFoundException {
		return java.lang.Class.forName(className);
	}
}

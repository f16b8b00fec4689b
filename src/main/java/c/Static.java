package c;

/**
 * Keeps the ids of the classes whose static initialisers have run.
 */
public final class Static {
	private static int registered;

	public static void regClass(int id) {
		registered |= 1 << id;
	}
}

package modes;

/**
 * Int codes of the live tracking services (1 internet, 2 SMS, 3 both), with conversion to and
 * from their names.
 */
public final class ModeCodec {
	static final String[] NAMES = { "INTERNET", "SMS", "INTERNET_AND_SMS" };

	public static String modeName(int mode) {
		return NAMES[mode - 1];
	}

	/**
	 * Unknown names throw IllegalArgumentException.
	 */
	public static int parseMode(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) return i + 1;
		}
		throw new IllegalArgumentException("No live tracking service " + name);
	}
}

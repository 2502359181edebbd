package types;

/**
 * Helpers for values of an enum kept as int codes: a code is the constant's ordinal plus 1, and
 * 0 stands for no constant.
 */
public final class ActivityTypes {

	public static int ordinal(int code) {
		if (code == 0) throw new NullPointerException();
		return code - 1;
	}

	/**
	 * The codes of an enum with the given number of constants, in order.
	 */
	public static int[] values(int count) {
		int[] codes = new int[count];
		for (int i = 0; i < count; i++) {
			codes[i] = i + 1;
		}
		return codes;
	}

	public static boolean matches(int code, int other) {
		return code == other;
	}
}

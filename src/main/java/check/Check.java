package check;

public final class Check {

	/**
	 * Throws NullPointerException, naming the value, when a value that must be set is null.
	 */
	public static void checkNotNull(Object value, String name) {
		if (value == null) throw new NullPointerException(name + " must not be null");
	}
}

/*
 * Three int codes for coordinate display formats, with exact, case-sensitive conversion between
 * code and name, plus a string-building helper.
 */
package geo.format;

public final class LonLatFormat {
	public final static int DECIMAL = 1;
	public final static int DEGMINSEC = 2;
	public final static int DEGMIN = 3;

	/**
	 * A null name throws NullPointerException, and any name other than the three throws
	 * IllegalArgumentException.
	 */
	public static int fromName(String name) {
		if (name == null) throw new NullPointerException("Name is null");
		if (name.equals("DECIMAL")) return DECIMAL;
		if (name.equals("DEGMINSEC")) return DEGMINSEC;
		if (name.equals("DEGMIN")) return DEGMIN;

		throw new IllegalArgumentException("No enum constant de.alsanor.framework.rungps.coreuv.utils.LonLatFormat." + name);
	}

	public static String toName(int format) {
		if (format == DECIMAL) return "DECIMAL";
		if (format == DEGMINSEC) return "DEGMINSEC";
		if (format == DEGMIN) return "DEGMIN";
		// Unknown codes return the four-letter text "null", not a null reference.
		return "null";
	}

	/**
	 * Capacity only presizes the builder; the result is typeString followed by id in decimal.
	 */
	public static String concatenate(int capacity, String typeString, int id) {
		return new StringBuilder(capacity).append(typeString).append(id).toString();
	}
}

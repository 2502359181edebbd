package app.util;

/**
 * Int codes of the elevation units (UnitFormat.elevationMode), with conversion to and from their
 * names; also the path-building helper that appends a separator and a name.
 */
public final class AltitudeUnit {
	public final static int METERS = 1;
	public final static int FEET = 2;

	public static String appendCharAndString(StringBuilder sb, char separator, String text) {
		return sb.append(separator).append(text).toString();
	}

	/**
	 * Unknown names throw IllegalArgumentException, a null name NullPointerException.
	 */
	public static int parse(String name) {
		if (name.equals("METERS")) return METERS;
		if (name.equals("FEET")) return FEET;
		throw new IllegalArgumentException("No altitude unit " + name);
	}

	/**
	 * The name of a unit code; an unknown code throws.
	 */
	public static String nameOf(int unit) {
		String name = nameOrNull(unit);
		if (name == null) throw new NullPointerException("No altitude unit " + unit);
		return name;
	}

	public static String nameOrNull(int unit) {
		return unit == METERS ? "METERS" : unit == FEET ? "FEET" : null;
	}
}

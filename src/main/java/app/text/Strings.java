/*
 * Joins two strings into a new one; a null argument is appended as "null".
 */
package app.text;

public final class Strings {

	public static String concat(String first, String second) {
		return new StringBuilder().append(first).append(second).toString();
	}
}

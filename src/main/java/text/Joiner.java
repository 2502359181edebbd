/*
 * Concatenates three strings in argument order into a new StringBuilder.
 */
package text;

public final class Joiner {

	public static StringBuilder join(String first, String second, String third) {
		return new StringBuilder().append(first).append(second).append(third);
	}
}

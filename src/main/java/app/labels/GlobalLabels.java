/*
 * Holds one shared title text, which each setTitle call replaces.
 */
package app.labels;

public final class GlobalLabels {
	static String title = "";

	public static void setTitle(String text) {
		title = text;
	}
}

package app.text;

import i18n.Translations;

public final class Localizer {

	/**
	 * Appends the translated line to the text built so far.
	 */
	public static String format(int textId, StringBuilder sb) {
		return sb.append(Translations.getLine(textId)).toString();
	}
}

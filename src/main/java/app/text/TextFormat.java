package app.text;

import i18n.Translations;

public final class TextFormat {

	/**
	 * Appends the translated line and the character, e.g. a label and ':'.
	 */
	public static String appendLocalized(int textId, StringBuilder sb, char suffix) {
		return sb.append(Translations.getLine(textId)).append(suffix).toString();
	}
}

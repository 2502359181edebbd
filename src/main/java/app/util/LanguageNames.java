package app.util;

import java.util.Locale;

/**
 * Language codes ("de") and the names the settings show for them, each in its own language
 * ("Deutsch").
 */
public final class LanguageNames {

	public static String toName(String code) {
		Locale locale = new Locale(code);
		String name = locale.getDisplayLanguage(locale);
		return name.length() == 0 ? code : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
	}

	public static String[] toNames(String[] codes) {
		String[] names = new String[codes.length];
		for (int i = 0; i < codes.length; i++) {
			names[i] = toName(codes[i]);
		}
		return names;
	}

	/**
	 * The code of a name that toName gives; any other name is returned as it is.
	 */
	public static String toCode(String name) {
		for (String code : Locale.getISOLanguages()) {
			if (toName(code).equals(name)) return code;
		}
		return name;
	}
}

/*
 * Small helpers that append a translated line plus a suffix, store a prefixed boolean as a profile
 * parameter, and map media type codes to names.
 */
package app.zalreto;

import app.account.UserProfile;
import i18n.Translations;

public final class ReportFormat {
	
	public static void appendLocalized(int lineNumber, StringBuilder sb, String suffix) {
		
		sb.append(Translations.getLine(lineNumber));
		sb.append(suffix);
		
	}
	
	public static void logFlag(String prefix, boolean value, UserProfile store, String key) {
		
		store.setParameter(key, prefix + value);
		
	}
	
	/**
	 * Code 1 gives "PHOTO" and code 2 gives "VIDEO". Any other code reaches throw null, which
	 * throws a NullPointerException.
	 */
	public static String mediaTypeName(int type) {
		
		switch (type) {

			case 1: return "PHOTO";

			case 2: return "VIDEO";

			default: throw null;

		}
		
	}
	
}

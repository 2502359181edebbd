package app.util;

import android.text.TextUtils;

public final class AppUtils {

	/**
	 * Joins the texts with the separator between them, the reverse of UnitFormat.split.
	 */
	public static String join(String[] texts, char separator) {
		return TextUtils.join(String.valueOf(separator), texts);
	}
}

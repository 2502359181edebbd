package app.util;

import android.util.Base64;

/**
 * Standard Base64 without line breaks.
 */
public final class Base64Encoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Malformed input throws IllegalArgumentException.
	 */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}

/*
 * Vibrates for 200 milliseconds through a shared Vibrator, doing nothing until setVibrator
 * supplies one.
 */
package app.vibration;

import android.os.Vibrator;

public final class VibratorHelper {
	static Vibrator vibrator;

	public static void vibrate() {
		Vibrator v = vibrator;
		if (v != null) {
			v.vibrate(200);
		}
	}

	public static void setVibrator(Vibrator v) {
		vibrator = v;
	}
}

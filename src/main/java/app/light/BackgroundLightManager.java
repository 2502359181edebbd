package app.light;

import android.os.PowerManager;
import config.AppConfig;

/**
 * Keeps the display lit in the mode chosen in the settings or with the main screen's light
 * button: 1 off (the system turns the display off as usual), 2 dimmed, 3 bright.
 */
public final class BackgroundLightManager {
	static final long WAKE_UP_MILLIS = 10000L;

	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	int mode = 1;

	/**
	 * Nothing is lit before the power manager is known; the current mode takes effect here.
	 */
	public final void init(PowerManager pm) {
		powerManager = pm;
		setMode(mode);
	}

	public final int getMode() {
		return mode;
	}

	public final synchronized void setMode(int newMode) {
		mode = newMode;
		stop();
		if (powerManager != null && mode != 1) {
			wakeLock = powerManager.newWakeLock(mode == 3 ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					: PowerManager.SCREEN_DIM_WAKE_LOCK, AppConfig.appName + ":backgroundLight");
			wakeLock.acquire();
		}
	}

	/**
	 * Steps to the next mode, from bright back to off.
	 */
	public final void enable() {
		setMode(mode % 3 + 1);
	}

	/**
	 * Lets the display go dark again; the mode stays for the next setMode.
	 */
	public final synchronized void stop() {
		if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
		wakeLock = null;
	}

	/**
	 * Turns the display on for a few seconds, e.g. ahead of a turn, whatever the mode.
	 */
	public final void release() {
		if (powerManager != null) {
			powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					AppConfig.appName + ":lightUp").acquire(WAKE_UP_MILLIS);
		}
	}
}

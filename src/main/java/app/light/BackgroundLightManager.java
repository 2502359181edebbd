package app.light;

import android.os.PowerManager;

/**
 * Keeps the screen light on by a screen wake lock in the chosen mode: 1 leaves the screen to the
 * system's timeout, 2 keeps it on dimmed, 3 keeps it on at full brightness. The backlight button
 * steps through the modes; release() switches the light on for a moment, e.g. before a turn.
 */
@SuppressWarnings("deprecation")
public final class BackgroundLightManager {
    private static final long FLASH_MILLIS = 10000L;
    private PowerManager powerManager;
    private PowerManager.WakeLock modeLock;
    private PowerManager.WakeLock flashLock;
    private int mode = 1;

    public final void init(PowerManager powerManager) {
        this.powerManager = powerManager;
        apply();
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Before init the mode is only stored; init applies it.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        apply();
    }

    /**
     * Steps to the next mode, after 3 back to 1.
     */
    public final void enable() {
        setMode(mode % 3 + 1);
    }

    /**
     * Wakes the screen at full brightness for 10 s; a call within that time starts the 10 s
     * again.
     */
    public final void release() {
        if (powerManager == null)
            return;
        if (flashLock == null) {
            flashLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Run.GPS:Flash");
            flashLock.setReferenceCounted(false);
        }
        flashLock.acquire(FLASH_MILLIS);
    }

    /**
     * Lets go of every lock, at shutdown; the mode is kept.
     */
    public final void stop() {
        releaseLock(modeLock);
        releaseLock(flashLock);
        modeLock = null;
    }

    private void apply() {
        if (powerManager == null)
            return;
        releaseLock(modeLock);
        modeLock = null;
        if (mode == 2 || mode == 3) {
            modeLock = powerManager.newWakeLock(mode == 2 ? PowerManager.SCREEN_DIM_WAKE_LOCK
                    : PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Run.GPS:Light");
            modeLock.acquire();
        }
    }

    private static void releaseLock(PowerManager.WakeLock lock) {
        if (lock != null && lock.isHeld())
            lock.release();
    }
}

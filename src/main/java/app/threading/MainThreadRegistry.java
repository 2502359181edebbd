/*
 * Lazily created singleton that owns a BackgroundRegistry and reports whether the caller runs on
 * the Android main thread by comparing it with the main Looper's thread.
 */
package app.threading;

import android.os.Looper;

public final class MainThreadRegistry extends BaseRegistry {

    private static volatile MainThreadRegistry instance;
    private BackgroundRegistry background = new BackgroundRegistry();
    private BackgroundRegistry current = background;

    private MainThreadRegistry() {
    }

    /**
     * Double-checked locking: once the instance exists, the fast path skips the lock. The volatile
     * field lets other threads see a fully built instance.
     */
    public static MainThreadRegistry getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (MainThreadRegistry.class) {
            if (instance == null) {
                instance = new MainThreadRegistry();
            }
        }

        return instance;
    }

    public final boolean isMainThread() {
        current.getClass();
        return Looper.getMainLooper().getThread() == Thread.currentThread();

    }

}

package android.support.wearable.watchface.decomposition;

import java.util.TimeZone;

/**
 * Part of the wearable support library stand-in: the z-order and the two visibility flags that
 * every drawn component keeps.
 */
abstract class DrawnComponentBase implements WatchFaceDecomposition$DrawnComponent {

    private final int zOrder;
    private final boolean ambient;
    private final boolean interactive;

    DrawnComponentBase(int zOrder, boolean ambient, boolean interactive) {
        this.zOrder = zOrder;
        this.ambient = ambient;
        this.interactive = interactive;
    }

    @Override
    public final int a() {
        return zOrder;
    }

    @Override
    public final boolean c() {
        return ambient;
    }

    @Override
    public final boolean e() {
        return interactive;
    }

    /** Milliseconds since midnight, local time. */
    static long localTimeOfDay(long timeMillis) {
        return (timeMillis + TimeZone.getDefault().getOffset(timeMillis)) % 86400000L;
    }
}

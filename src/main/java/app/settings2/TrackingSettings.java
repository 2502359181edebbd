/*
 * Holds a tracking threshold and interval in one lazily created shared instance. Either setter
 * also raises a dirty flag, so callers can ask isDirty whether anything was changed since
 * construction.
 */
package app.settings2;

public final class TrackingSettings {

    static TrackingSettings instance;
    float threshold;
    int interval;
    /**
     * Starts false and is only ever set to true; nothing here resets it.
     */
    boolean dirty;

    public TrackingSettings()
    {
        dirty = false;
    }

    public final float getThreshold()
    {
        return threshold;
    }

    /**
     * Returns the stored int widened to double, so an interval of 30 comes back as 30.0.
     */
    public final double getInterval()
    {
        return interval;
    }

    public static TrackingSettings getInstance()
    {
        if(instance == null)
            instance = new TrackingSettings();
        return instance;
    }

    public final void setThreshold(float f)
    {
        threshold = f;
        dirty = true;
    }


    public final void setInterval(int i)
    {
        interval = i;
        dirty = true;
    }

    public final boolean isDirty()
    {
        return dirty;
    }
}

package app.training;

/**
 * Class that represents one interval with duration, distance, target pulse and speed.
 */
public final class Interval {

    /**
     * These defaults are what reset and addDefaultInterval put into the list.
     */
    public int durationSec = 60;
    public double distanceKmOrMi = 1.0;
    public double minSpeed = 10.0;
    public double maxSpeed = 15.0;
    public int minHeartRate = 80;
    public int maxHeartRate = 150;
}

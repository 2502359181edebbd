package smoothing;

import java.util.LinkedList;

/**
 * Class: SpeedSmoother
 * Description: Computes a rolling average of speed values over a configurable time window.
 * Used to smooth speed readings by averaging recent samples within the specified duration.
 */
public final class SpeedSmoother {

    /** Collection of recent speed samples within the time window. */
    private LinkedList samples;

    /** Time window for averaging speed values in milliseconds. */
    private long windowMillis;

    /** Running total value of all samples currently in the window. */
    private double myValValue;

    /**
     * Constructs a SpeedSmoother with the specified time window duration.
     * @param seconds Time window in seconds for averaging speed values.
     */
    public SpeedSmoother(int seconds) {
        this.samples = new LinkedList();
        // Multiplies in long arithmetic, so large second counts do not overflow int.
        this.windowMillis = seconds * 1000L;
    }

    /**
     * Adds a new speed sample and returns the smoothed average speed.
     * Removes samples that are older than the configured time window.
     * @param ts Timestamp in milliseconds for this speed measurement.
     * @param sp Raw speed value.
     * @return Smoothed (averaged) speed value, or 0 if no samples remain.
     */
    public final double addSample(long ts, double sp) {
        // Create and add new sample
        SpeedSample newSample = new SpeedSample();
        newSample.timestamp = ts;
        newSample.value = sp;
        // The running sum grows here and shrinks as samples leave, so each call costs only the
        // evictions, not a full re-sum.
        samples.add(newSample);

        // Accumulate speed value
        myValValue += sp;

        // Remove samples outside time window
        while (samples.size() > 0) {
            SpeedSample firstSampleInList = (SpeedSample) samples.get(0);
            // A sample exactly windowMillis old is dropped. With a window of zero or less even the
            // new sample goes, leaving the list empty and the result 0.
            if (ts - firstSampleInList.timestamp < windowMillis)
                break;
            samples.remove(0);
            myValValue -= firstSampleInList.value;
        }

        // Reset to single sample if one remains
        if (samples.size() == 1) {
            // With one sample left the sum is set to its exact value, dropping rounding error left
            // by earlier additions and subtractions.
            SpeedSample firstSampleInList = (SpeedSample) samples.get(0);
            myValValue = firstSampleInList.value;
        }

        // Calculate and return average speed
        double avgSpeed = 0;
        if (samples.size() != 0)
            avgSpeed = myValValue / (double) samples.size();
        return avgSpeed;
    }

    /**
     * Returns the speed value of the oldest sample in the window.
     * @return Oldest speed value, or 0 if no samples exist.
     */
    public final double oldestValue() {

        // An empty window returns 0, the same as a real zero reading.
        if (samples.isEmpty()) {
            return 0;
        }

        SpeedSample oldestSample = (SpeedSample)samples.get(0);
        double oldestSampleValue = oldestSample.value;

        return oldestSampleValue;
    }

    /**
     * Returns the time span between the oldest and newest samples.
     * @return Time span in milliseconds, or 0 if fewer than 2 samples exist.
     */
    public final long timeSpan() {
        if (samples.size() < 2) {
            return 0;
        }

        SpeedSample lastSample = (SpeedSample)samples.get(samples.size() -1);
        SpeedSample firstSample = (SpeedSample)samples.get(0);

        return lastSample.timestamp - firstSample.timestamp;
    }
}

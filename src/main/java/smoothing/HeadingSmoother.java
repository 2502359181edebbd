package smoothing;

import java.util.Iterator;
import java.util.LinkedList;

// =========================================================================
//  HEADING SMOOTHER
// =========================================================================

/**
 * Class: HeadingSmoother
 * Description: Computes a smoothed heading value based on an 8-second sliding time window.
 * Heading values are averaged over the window to reduce jitter and noise in direction readings.
 * Uses special handling for angular wraparound at 0/360 degrees.
 */
public final class HeadingSmoother {

    /** Time window for averaging headings: 8 seconds in milliseconds. */
    private long windowMillis = 8 * 1000L;

    /** Collection of recent heading samples within the time window. */
    private LinkedList samples = new LinkedList();

    /**
     * Adds a heading sample and returns the smoothed (averaged) heading.
     * Samples older than the time window are automatically removed.
     * @param time_ms Timestamp in milliseconds for this measurement.
     * @param heading Raw heading value in degrees.
     * @return Smoothed heading value in degrees (0-359).
     */
    public final double averageHeading(long time_ms, double heading) {
        // Create and add new sample
        HeadingSample sample = new HeadingSample();
        sample.timestamp = time_ms;
        // Normalize heading to 0-360 range
        while (heading < 0) {
            // Repeated steps bring any finite input into [0, 360), e.g. -30 becomes 330 and 725
            // becomes 5.
            heading += 360;
        }
        while (heading >= 360) {
            heading -= 360;
        }
        sample.heading = heading;
        samples.add(sample);

        // Remove samples outside time window
        while (samples.size() > 0) {
            HeadingSample firstSampleInList = (HeadingSample) samples.get(0);
            // Only the head is checked, so eviction assumes nondecreasing timestamps. A sample
            // exactly 8000 ms old is dropped; the new one never is, so the list is never empty
            // below.
            if (time_ms - firstSampleInList.timestamp < windowMillis)
                break;
            samples.remove(0);
        }

        // Calculate average using appropriate method based on heading values
        double internAverage;
        Iterator i = samples.iterator();
        double sumRegular = 0;         // Sum treating angles normally (0-360)
        double sumQuadrants2and3 = 0;  // Sum using -180 to 180 range
        int numberQuadrants2and3 = 0;  // Count of headings in S or W quadrants (90-270)
        while (i.hasNext()) {
            HeadingSample s = (HeadingSample) i.next();
            double heading2 = s.heading;
            // A strict majority in 90..270 picks the plain average: 170 and 190 give 180. Integer
            // division means 2 of 3 or 3 of 4; ties use the shifted sum.
            if ((heading2 >= 90) && (heading2 <= 270)) {
                ++numberQuadrants2and3;
            }
            sumRegular += heading2;
            // For headings > 180, subtract 360 for proper averaging near 0/360
            if (heading2 > 180) heading2 -= 360;
            sumQuadrants2and3 += heading2;
        }
        // Use averaging method that minimizes wraparound errors
        if (numberQuadrants2and3 > (samples.size() / 2)) {
            // Most headings in S/W quadrants, use standard average
            internAverage = sumRegular / (double) samples.size();
        }
        else {
            // Most headings in N/E quadrants, use adjusted average
            internAverage = sumQuadrants2and3 / (double) samples.size();
        }

        // Normalize result to 0-360 range
        while (internAverage < 0) {
            // The shifted average can be negative: 340 and 350 become -20 and -10, average -15,
            // returned as 345.
            internAverage += 360;
        }
        while (internAverage >= 360) {
            internAverage -= 360;
        }
        return internAverage;
    }
}

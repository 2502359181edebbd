package smoothing;

// =========================================================================
//  HELPER CLASS
// =========================================================================

/**
 * Class: SpeedSample
 * Description: Represents a single speed measurement at a specific time.
 * Used for smoothing speed values over a time window.
 */
final class SpeedSample {

    /** Timestamp in milliseconds indicating when this speed was measured. */
    long timestamp;

    /** Speed value. */
    double value;
}

package smoothing;

// =========================================================================
//  HELPER CLASS
// =========================================================================

/**
 * Class: HeadingSample
 * Description: Represents a single heading measurement at a specific time.
 * Used for smoothing heading values over a sliding time window.
 */
final class HeadingSample {

    /** Timestamp in milliseconds indicating when this heading was measured. */
    long timestamp;

    /** Heading value in degrees (0-359). */
    double heading;
}

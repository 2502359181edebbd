package app.geo;

/**
 * Receives every fix the GPS tracker has processed.
 */
public interface GpsCallback {
   void recordSample(GpsFix sample);
}

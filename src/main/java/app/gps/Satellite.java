package app.gps;

/**
 * One satellite of the GPS status, copied out of the Android status so that the views do not
 * depend on it. Angles are in degrees, snr in dB.
 */
public final class Satellite {
   public short prn;
   public short snr;
   public short azimuth;
   public short elevation;
}

package tracking;

/**
 * Each new computed speed replaces this value.
 */
public final class SpeedSimplifier extends PolylineSimplifier
{
  /** last calculated speed in km/h */
  double lastSpeed = 0.0D;
}

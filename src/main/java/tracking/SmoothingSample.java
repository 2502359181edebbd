/*
 * Elevation sample with fix time and, for grade, accumulated distance.
 */
package tracking;

final class SmoothingSample
{
  public double value;
  public double distance;
  public long time;
}

/*
 * Sample value with its time, kept in RollingAverage's window.
 */
package tracking;

final class TimedValue
{
  public double value;
  public long time;
}

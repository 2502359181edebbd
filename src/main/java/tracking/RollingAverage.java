package tracking;

import geo.GeoMath;

import java.util.Vector;

/**
 * Averages the received samples over a sliding time frame.
 */
final class RollingAverage
{
  /**
   * Samples are evicted only from the front, so this assumes sample times arrive in non-decreasing
   * order.
   */
  private Vector window;
  private double sum = 0.0D;
  private int count;

  RollingAverage()
	{
    this.window = new Vector();
	}

  /**
   * @param sampleValue sampled speed
   * @return average speed
   */
  public final double addSample(double sampleValue, long sampleTime, long timeFrameMs)
	{
    // Create new sample
    TimedValue v = new TimedValue();
    v.value = sampleValue;
    v.time = sampleTime;

    // Add to sum of values and count
    this.sum += sampleValue;
    this.count += 1;

    // Add to list of values
    this.window.add(v);

    // Remove values older than the time frame
    long minTime = GeoMath.now() - timeFrameMs;
    while (this.window.size() > 0) {
      TimedValue s = (TimedValue)this.window.elementAt(0);
      if (s.time < minTime) {
        this.sum -= s.value;
        this.count -= 1;
        this.window.remove(0);
      }
      else {
        break;
      }
    }

    // An empty window yields 0.
    return this.count > 0 ? this.sum / this.count : 0.0D;
	}

  public final void reset()
	{
    this.window.clear();
    this.sum = 0.0D;
    this.count = 0;
	}
}

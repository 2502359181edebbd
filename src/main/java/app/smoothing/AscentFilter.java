/*
 * Accumulates total ascent and descent of a value series with a delay window. Samples more than
 * 1000 time units older than the newest are folded into running totals, while the recent window is
 * reduced to its endpoints and extremes and added on top as a provisional part. After each
 * addSample the public ascent and descent fields hold totals plus the provisional part; reset
 * clears them.
 */
package app.smoothing;

import java.util.Iterator;
import java.util.Vector;

// delayed filter, calculates ascent and descent
public final class AscentFilter
{
    public double ascent = 0.0;
    public double descent = 0.0;
    double ascentTotal = 0.0, descentTotal = 0.0;
    boolean first = true;

    Vector window = new Vector();
    Sample lastDropped = null;

    public final void addSample(double time, double value)
    {
        // ignore all values at the beginning
        // that have no data
        if(first)
        {
            // Zero, infinite and NaN values are skipped only before the first valid sample; after
            // that a zero counts as a real value.
            if(value == 0.0 || Double.isInfinite(value) || Double.isNaN(value))
                return;
            first = false;
        }

        if(!first)
        {
            if(window.size() > 0)
            {
                // prevent duplicate timestamps
                if(((Sample)(window.elementAt(window.size() - 1))).time == time)
                    return;
            }

            // add new value
            Sample s = new Sample();
            s.time = time;
            s.value = value;
            window.add(s);

            // remove all values from the front that are too old
            while(true)
            {
                Sample s0 = (Sample)(window.elementAt(0));
                // Each dropped sample adds its rise or fall relative to the previously dropped
                // one, and the very first dropped sample only becomes the reference. Example: 10
                // at t=0, 15 at t=500, then 12 at t=1200 drops the t=0 sample as reference with no
                // change to the totals.
                if(time - s0.time > 1000.0)
                {
                    window.remove(0);
                    if(lastDropped != null)
                    {
                        double d = s0.value - lastDropped.value;
                        if(d > 0.0)
                            ascentTotal += d;
                        else descentTotal -= d;
                    }
                    lastDropped = s0;
                }
                else break;
            }

            // get the local extremes and set them up at the start and end
            if(window.size() >= 3)
            {
                Sample maximum = new Sample();
                Sample minimum = new Sample();
                maximum.value = -Double.MAX_VALUE;
                minimum.value =  Double.MAX_VALUE;
                Iterator iter = window.iterator();
                while(iter.hasNext())
                {
                    Sample s0 = (Sample)(iter.next());
                    if(s0.value > maximum.value) maximum = s0;
                    if(s0.value < minimum.value) minimum = s0;
                }

                Sample first = (Sample)(window.elementAt(0));
                Sample last = (Sample)(window.elementAt(window.size() - 1));
                window.clear();
                if(minimum.time < maximum.time)
                {
                    if(minimum != first) window.add(first);
                    window.add(minimum);
                    window.add(maximum);
                    if(maximum != last) window.add(last);
                }
                else
                {
                    if(maximum != first) window.add(first);
                    window.add(maximum);
                    window.add(minimum);
                    if(minimum != last) window.add(last);
                }
            }
            double a = ascentTotal, d = descentTotal;
            Sample lastS = lastDropped;
            // Continuing the example, the window [15, 12] is walked from the reference 10, giving
            // ascent 5 and descent 3. Until a sample has been dropped there is no reference, and
            // both outputs equal the running totals.
            if(lastS != null)
            {
                Iterator iter = window.iterator();
                while(iter.hasNext())
                {
                    Sample s0 = (Sample)(iter.next());
                    double dd = s0.value - lastS.value;
                    if(dd > 0.0)
                        a += dd;
                    else d -= dd;
                    lastS = s0;
                }
            }
            ascent = a;
            descent = d;
        }
    }

    public final void reset()
    {
        ascent = 0.0;
        descent = 0.0;
        ascentTotal = 0.0;
        descentTotal = 0.0;
        window.clear();
        lastDropped = null;
    }
}

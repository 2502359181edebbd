package chart;

import android.graphics.Point;

import app.geo.GeoPoint2;
import app.training2.Record;
import app.training2.TrainingProfile;
import app.util.UnitFormat;
import route.Route;

import java.util.Vector;

/**
 * Turns a training's records, or a route's elevation profile, into chart points for
 * ChartRenderer: x is the distance in metres (x axis 1) or the elapsed seconds (x axis 2), y the
 * series value in display units times the chart's divisor. Series: 1 speed (tenths), 2 elevation,
 * 3 heart rate, 4 GPS dilution (tenths), 5 cadence (tenths), 6 temperature (tenths), 7 pace
 * (hundredths of a minute).
 */
public final class SeriesPointBuilder {
    // about one point per two pixels of the widest chart
    private static final int MAX_POINTS = 400;

    private final TrainingProfile training;
    private final Route route;
    private int startTime, endTime, minValue, maxValue, interval = 1;
    private int firstRaw = Integer.MIN_VALUE, secondRaw = Integer.MIN_VALUE;

    public SeriesPointBuilder(TrainingProfile training) {
        this(null, training);
    }

    /**
     * Samples the route's elevation profile; the training is the one recorded along it.
     */
    public SeriesPointBuilder(Route route, TrainingProfile training) {
        this.route = route;
        this.training = training;
    }

    /**
     * The points of the window: offset is its start on the x axis, -1 for the latest data, and
     * range its width (Integer.MAX_VALUE for all). Points are averages over buckets of
     * getInterval() x units. Without autoScale the value axis starts at 0.
     */
    public final Vector buildPoints(int xAxis, int series, int offset, int range, boolean autoScale) {
        Vector raw = route != null ? routePoints(xAxis) : recordPoints(xAxis, series);
        Vector result = new Vector();
        startTime = endTime = minValue = maxValue = 0;
        firstRaw = secondRaw = Integer.MIN_VALUE;
        if (raw.isEmpty()) {
            return result;
        }
        int lastX = ((Point) raw.lastElement()).x;
        int from = offset == -1 ? (range == Integer.MAX_VALUE ? Integer.MIN_VALUE : lastX - range) : offset;
        int to = range == Integer.MAX_VALUE || offset == -1 ? Integer.MAX_VALUE : offset + range;
        Vector window = new Vector();
        long sum = 0;
        for (int i = 0; i < raw.size(); i++) {
            Point p = (Point) raw.elementAt(i);
            sum += p.y;
            if (p.x >= from && p.x <= to) {
                window.add(p);
            }
        }
        firstRaw = ((Point) raw.lastElement()).y;
        secondRaw = (int) (sum / raw.size());
        if (window.isEmpty()) {
            return result;
        }
        startTime = ((Point) window.firstElement()).x;
        endTime = ((Point) window.lastElement()).x;
        interval = Math.max(1, (endTime - startTime) / MAX_POINTS);
        minValue = Integer.MAX_VALUE;
        maxValue = Integer.MIN_VALUE;
        for (int i = 0; i < window.size(); ) {
            Point first = (Point) window.elementAt(i);
            long bucketSum = 0;
            int n = 0;
            for (; i < window.size() && ((Point) window.elementAt(i)).x < first.x + interval; i++, n++) {
                bucketSum += ((Point) window.elementAt(i)).y;
            }
            Point p = new Point(first.x, (int) (bucketSum / n));
            minValue = Math.min(minValue, p.y);
            maxValue = Math.max(maxValue, p.y);
            result.add(p);
        }
        if (!autoScale && minValue > 0) {
            minValue = 0;
        }
        return result;
    }

    private Vector recordPoints(int xAxis, int series) {
        Vector points = new Vector();
        Vector entries = training.getEntries();
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                Record r = (Record) entries.elementAt(i);
                if (r.recordType != 2 && r.recordType != 12) {
                    continue;
                }
                double value;
                switch (series) {
                    case 1: value = r.weight * UnitFormat.getDistanceFactor() * 10; break;
                    case 2: value = r.position.altitude * (UnitFormat.elevationMode == 2 ? 3.28084 : 1.0); break;
                    case 3: value = r.calories; break;
                    case 4: value = r.speedTenths; break;
                    case 5: value = r.powerTenths; break;
                    case 6: value = r.cadenceTenths; break;
                    default:
                        // a standstill has no pace
                        if (r.weight <= 0) {
                            continue;
                        }
                        value = 6000.0 / (r.weight * UnitFormat.getDistanceFactor());
                }
                points.add(new Point(xAxis == 1 ? (int) r.energy : (int) (r.lastSaved / 1000), (int) Math.round(value)));
            }
        }
        return points;
    }

    private Vector routePoints(int xAxis) {
        Vector points = new Vector();
        double length = route.getLength();
        for (int i = 0; i < route.getPointCount(); i++) {
            GeoPoint2 p = route.getPoint(i);
            int x = xAxis == 1 ? (int) (length - route.getCumulativeDistance(i)) : p.time;
            points.add(new Point(x, (int) Math.round(p.altitude * (UnitFormat.elevationMode == 2 ? 3.28084 : 1.0))));
        }
        return points;
    }

    public final int getStartTime() {
        return startTime;
    }

    public final int getEndTime() {
        return endTime;
    }

    public final int getMinValue() {
        return minValue;
    }

    public final int getMaxValue() {
        return maxValue;
    }

    /**
     * The x span that each point averages.
     */
    public final int getInterval() {
        return interval;
    }

    /**
     * The series' latest value, Integer.MIN_VALUE before buildPoints found any.
     */
    public final int getFirstRaw() {
        return firstRaw;
    }

    /**
     * The series' average over the whole training or route.
     */
    public final int getSecondRaw() {
        return secondRaw;
    }
}

/*
 * Derives display values for each incoming GPS fix and writes them back onto it: speed,
 * accumulated distance, bearing, smoothed elevation, grade, vertical speed and distance along a
 * simplified route. processPoint keeps sliding windows between calls: recent fixes by distance,
 * fixes for the elevation mean by time, and two sample windows for grade and vertical speed. It
 * also feeds two PolylineSimplifier subclasses, one for speed over the recent path and one for
 * route distance. A fix marked filtered becomes lastValid, the reference that later fixes copy
 * their derived values from and are compared against.
 */
package tracking;

import android.util.Log;

import app.geo.GpsFix;
import app.license.TrialLicense;
import app.model.HeartRateProvider;
import app.session.SessionController;
import config.AppConfig;
import geo.GeoMath;

import java.util.Vector;

public final class TrackProcessor
{


  HeartRateProvider settings = SessionController.getInstance().getSettings();

  /**
   * previous is the last fix with a usable status; lastValid is the last fix marked filtered.
   */
  GpsFix previous = null, current, lastValid = null;
  /**
   * recentPoints covers about the last 10 m of accumulated distance, with trimming stopping at
   * two; validPoints covers the bearing averaging time and feeds the elevation mean.
   */
  Vector  recentPoints = new Vector();
  Vector  validPoints = new Vector();
  long lastResetTime = 0L;

  RollingAverage speedSmoother = new RollingAverage();

  /**
   * altitudeSamples give the grade over up to 700 m; gradeSamples give the vertical speed over up
   * to six minutes.
   */
  Vector          altitudeSamples = new Vector();
  Vector          gradeSamples = new Vector();
  double maxTotal = 0.0D;



  boolean batteryLow = false;
  int sampleCount = 0;

  RouteDistanceSimplifier distanceTracker = new RouteDistanceSimplifier();
  SpeedSimplifier pathTracker = new SpeedSimplifier();

  public final void processPoint(
    GpsFix p,
    int status, double maxSpeed, 
    int speedAverageTimeSeconds, 
    int bearingAverageTimeSeconds,
    boolean useWindowAverage,
    boolean useSensor, 
    boolean useSensorDistance, 
    boolean useHeading)
	{
    current = p;
    long bearingAverageTime = bearingAverageTimeSeconds * 1000L;
    // Only a valid fix with status 3 or 4 is processed. Any other fix clears the speed windows and
    // is marked filtered at most once per 3000 ms of fix time, but it never becomes lastValid or
    // previous.
    if( !p.valid || (status!= 4 && status != 3) )
    {
      recentPoints.clear();
      pathTracker.points.clear();

      speedSmoother.reset();

      long currentTime = p.time;
      if (currentTime - lastResetTime > 3000L) {
        p.filtered = true;
        lastResetTime = currentTime;
      }
    }
    else
    {
      double calcSpeed;

      if(speedAverageTimeSeconds == 0)
      {
        calcSpeed = p.rawSpeed;
        p.speed = calcSpeed;
      }
      else if (!useWindowAverage)
      {
        if (this.previous != null)
        {
          // speed along the simplified path of the recent points
          SpeedSimplifier tracker = this.pathTracker;
          double lat = p.latitude;
          double lon = p.longitude;
          long gpsTime = p.time;
          if ((lat != 0.0D) || (lon != 0.0D))
          {
            RoutePoint point = new RoutePoint();
            point.latitude = lat;
            point.longitude = lon;
            point.time = gpsTime;
            tracker.points.add(point);

            long cutoff = System.currentTimeMillis() - speedAverageTimeSeconds * 1000L;
            while (tracker.points.size() > 2 && ((RoutePoint)tracker.points.get(0)).time <= cutoff) {
              tracker.points.remove(0);
            }

            tracker.simplify();

            // Two points simplify to one, so the speed stays 0 until a third point arrives.
            if (tracker.simplified.size() < 2) {
              tracker.lastSpeed = 0.0D;
            }
            else {
              RoutePoint firstPoint = (RoutePoint)tracker.simplified.get(0);
              double sumDist = 0.0D;
              RoutePoint prev = firstPoint;
              for (int i = 1; i < tracker.simplified.size(); i++)
              {
                RoutePoint cur = (RoutePoint)tracker.simplified.get(i);
                sumDist += GeoMath.distance(prev.latitude, prev.longitude, cur.latitude, cur.longitude);
                prev = cur;
              }

              long timeDiff = prev.time - firstPoint.time;
              // Speed is updated only once the simplified path spans half the window, halved with
              // integer division; otherwise the last speed stays. E.g. a 10 s window needs 5000
              // ms, and 30 m over 6 s gives 30 * 3.6 / 6 = 18 km/h.
              if (timeDiff >= (speedAverageTimeSeconds >> 1) * 1000L)
                tracker.lastSpeed = (sumDist * 3.6D / (timeDiff / 1000.0D));
            }
          }
          p.speed = tracker.lastSpeed;
        }
      }
      else
      {
        calcSpeed = this.speedSmoother.addSample(p.rawSpeed, p.time, speedAverageTimeSeconds * 1000L);
        p.speed = calcSpeed;
      }

      if (this.previous != null)
        {
          double distMeters = this.previous.distanceTo(current);
          // A step of 500 m or more adds nothing, so current.totalDistance keeps its incoming
          // value.
          if (distMeters < 500.0D) {
            current.totalDistance = (this.previous.totalDistance + distMeters);
          }
        }

      recentPoints.add(current);
      // keep only the points of the last 10 meters
      double minDistance = current.totalDistance - 10.0D;
      // E.g. at a total of 105 m, fixes below 95 m are dropped from the front.
      while (recentPoints.size() > 2 && ((GpsFix)recentPoints.elementAt(0)).totalDistance < minDistance) {
        recentPoints.remove(0);
      }

      // On the 236th usable fix, batteryLow is set when the trial license reports fewer than -3
      // remaining days and a cached status below 5.
      if ( ++sampleCount == 236 )
			{
				TrialLicense tl = new TrialLicense();
        if (tl.getDaysRemaining() < -3 && tl.readCachedStatus() < 5)
        {
          batteryLow = true;
        }
			}

          // Derived values start as copies of lastValid and carry forward unless recomputed below;
          // with no lastValid, the fix is marked filtered and becomes the first reference.
          if (this.lastValid != null) {
            p.bearing = this.lastValid.bearing;
            p.maxSpeed = this.lastValid.maxSpeed;
            p.smoothedElevation = this.lastValid.smoothedElevation;
            p.grade = this.lastValid.grade;
            p.verticalSpeed = this.lastValid.verticalSpeed;
            p.pathDistance = this.lastValid.pathDistance;

            if ((p.altitude != 0.0D) || (this.lastValid.smoothedElevation != 0.0D)) {
              this.validPoints.add(p);
            }
            while (this.validPoints.size() > 0 && current.timeTo((GpsFix)this.validPoints.elementAt(0)) > bearingAverageTime) {
              this.validPoints.remove(0);
            }

            // Within 500 m, a move over 150 m marks the fix, and so does a move over 1 m with a
            // heading change above 4 degrees. The change is folded, so 358 and 2 differ by 4 and
            // do not mark it.
            double moved = p.distanceTo(this.lastValid);
            if (moved < 500.0D) {
              if( moved > 150D )
								p.filtered = true;
              else if (moved > 1.0D)
              {
                int headingChange = Math.abs((int)p.heading - (int)this.lastValid.heading);
                if ((headingChange > 180 ? 360 - headingChange : headingChange) > 4) p.filtered = true;
              }
            }

            if (!p.filtered) {
              long dt = p.timeTo(this.lastValid);
              // Other triggers are a gap over 3000 ms, a raw speed change of 1 or more, speed
              // falling from above 2.3 to below it, and an altitude change of 3 or more.
              if ((dt > 3000L) || (Math.abs(this.lastValid.rawSpeed - p.rawSpeed) >= 1.0D))
                p.filtered = true;
              else if (((this.lastValid.rawSpeed > 2.3D) && (p.rawSpeed < 2.3D)) || 
                        (Math.abs(this.lastValid.altitude - p.altitude) >= 3.0D))
                p.filtered = true;
            }

            if (this.recentPoints.size() > 0) {
              double toMoved = ((GpsFix)this.recentPoints.elementAt(0)).distanceTo(p);
              // Bearing is refreshed only when the oldest recent fix is at least 5 m and at most
              // 8000 ms away. Without useHeading, it is computed from the two positions; a change
              // above 4 degrees from lastValid marks the fix.
              if (toMoved >= 5.0D) {
                long dt = p.timeTo((GpsFix)this.recentPoints.elementAt(0));
                if (dt <= 8000L) {
                  double xBearing = p.heading;
                  if (!useHeading) {
                    GpsFix oldest = (GpsFix)this.recentPoints.elementAt(0);
                    xBearing = GeoMath.toDegrees( GeoMath.bearingRadians(p.longitude, p.latitude, oldest.longitude, oldest.latitude, 6371007));
                  }
                  p.bearing = xBearing;

                  int bearingChange = Math.abs((int)xBearing - (int)this.lastValid.bearing);
                  if ((bearingChange > 180 ? 360 - bearingChange : bearingChange) > 4) p.filtered = true;
                }
              }

              if (this.validPoints.size() > 2) {
                long interval = p.timeTo((GpsFix)this.validPoints.elementAt(0));
                // The mean is recomputed when the carried value is 0 or NaN, or when the window
                // spans half the averaging time (10000 ms for 20 s). Altitudes 100, 102 and 104
                // give 102.
                double elevation = p.smoothedElevation;
                // recalculate the averaged elevation when unset or after half of the averaging time
                if ((elevation == 0.0D) || Double.isNaN(elevation) || (interval >= (bearingAverageTime >> 1)))
                {
                  double xElevation = 0.0D;
                  for (Object o : this.validPoints) {
                    xElevation += ((GpsFix)o).altitude;
                  }
                  p.smoothedElevation = (xElevation / this.validPoints.size());
                }
              }
            }
					}
          else
						p.filtered = true;

          double newDistance = p.totalDistance;

          double newElevation = p.smoothedElevation;
      long newTime = p.time;

      if (!Double.isNaN(newElevation)) {
        // A reversal of the elevation trend empties the window first, so the grade restarts from
        // this sample.
        clearOnReversal(this.altitudeSamples, newElevation);
				SmoothingSample a = new SmoothingSample();
				a.distance = newDistance;
				a.value = newElevation;
				a.time = newTime;
				this.altitudeSamples.add(a);
        while ((newDistance - ((SmoothingSample)this.altitudeSamples.elementAt(0)).distance) > 700D)
				  this.altitudeSamples.remove(0);

				if (this.altitudeSamples.size() > 1) {
					SmoothingSample oldest = (SmoothingSample)this.altitudeSamples.elementAt(0);
					double distDiff = newDistance - oldest.distance;
					long timeDiff = newTime - oldest.time;
          // Grade in percent needs more than 100 m and more than 20 s of data: a 5 m rise over 200
          // m gives 2.5; otherwise it is 0.
          if ((distDiff > 0.0D) && (distDiff > 100D) && (timeDiff > 20000L))
            newElevation = ((newElevation - oldest.value) / distDiff * 100D);//grade
          else {
							newElevation = 0.0D;
            }
				}
				else
					newElevation = 0.0D;
      }
			else {
        newElevation = 0.0D;
      }

      p.grade = newElevation;

      newElevation = p.smoothedElevation;
      newTime = p.time;

      if (!Double.isNaN(newElevation)) {
        clearOnReversal(this.gradeSamples, newElevation);
				SmoothingSample a = new SmoothingSample();
				a.value = newElevation;
				a.time = newTime;
				this.gradeSamples.add(a);
        final long SMOOTHING_WINDOW_TIME_GAIN = 360000L;//time frame for elevation gain calculation in milliseconds
        while (newTime - ((SmoothingSample)this.gradeSamples.elementAt(0)).time > SMOOTHING_WINDOW_TIME_GAIN)
				{
					this.gradeSamples.remove(0);
				}
				if (this.gradeSamples.size() > 1) {
					SmoothingSample oldest = (SmoothingSample)this.gradeSamples.elementAt(0);
					long timeDiff = newTime - oldest.time;
          // After more than 60000 ms of data, the value is the elevation change per minute: a rise
          // of 12 over 120000 ms gives 12 * 60000 / 120000 = 6.
          if (timeDiff > 60000L)//we need at least 1 minute of elevation data to get a sufficiently accurate value of vertical speed)
							newElevation = ((newElevation - oldest.value) * 1000D * 60D / timeDiff);//vertical speed per minute
					else
							newElevation = 0.0D;
				}
				else
					newElevation = 0.0D;
      }
			else{
        newElevation = 0.0D;
			}
			
			p.verticalSpeed = newElevation;

      if (p.rawSpeed > this.maxTotal) {
        this.maxTotal = p.rawSpeed;
        p.filtered = true;
      }
      if (p.filtered) {
        lastValid = p;

        // distance along the simplified route
        RouteDistanceSimplifier tracker = this.distanceTracker;
        double lat = p.latitude;
        double lon = p.longitude;
        double pathDistance;
        // A (0,0) fix is not added to the route and gets the current total without the maximum
        // applied.
        if ((lat == 0.0D) && (lon == 0.0D)) {
          pathDistance = tracker.sumDistance + tracker.currentDistance;
        }
        else {
          RoutePoint point = new RoutePoint();
          point.latitude = lat;
          point.longitude = lon;
          tracker.points.add(point);
          tracker.simplify();
          if (tracker.simplified.size() >= 2) {
            RoutePoint prev = null;
            // Simplified points beyond the last three are removed from the front, and their
            // settled segments go into sumDistance: with A to E, AB and then BC are added, leaving
            // C, D, E.
            while (tracker.simplified.size() > 3) {
              RoutePoint removed = (RoutePoint)tracker.simplified.remove(0);
              if (prev != null)
                tracker.sumDistance += GeoMath.distance(prev.latitude, prev.longitude, removed.latitude, removed.longitude);
              prev = removed;
            }
            RoutePoint start = (RoutePoint)tracker.simplified.get(0);
            if (prev != null)
              tracker.sumDistance += GeoMath.distance(prev.latitude, prev.longitude, start.latitude, start.longitude);
            // Raw points before the new first simplified point are discarded using the index
            // simplify stamped on it, so the next simplify starts there.
            for (int j = 0; j < start.index; j++) {
              tracker.points.remove(0);
            }
            tracker.currentDistance = 0.0D;
            for (int i = 1; i < tracker.simplified.size(); i++) {
              RoutePoint cur = (RoutePoint)tracker.simplified.get(i);
              tracker.currentDistance += GeoMath.distance(start.latitude, start.longitude, cur.latitude, cur.longitude);
              start = cur;
            }
          }
          double total = tracker.sumDistance + tracker.currentDistance;
          if (total > tracker.maxDistance) tracker.maxDistance = total;
          pathDistance = tracker.maxDistance;
        }

            p.pathDistance = pathDistance;
            if(p.pathDistance > p.totalDistance)
            {
              Log.d(AppConfig.appName, "GPSInfoValueCalc: douglasPeuckerDistance (" + p.pathDistance + "m) > " + 
                "totalDistanceRaw (" + p.totalDistance + ")");
              p.pathDistance = p.totalDistance;
            }
      }

				previous = p;
    }

    // Sensor overrides apply to every fix, invalid ones included, and require the provider to
    // report speed data for both speed and distance.
    if ((useSensor) && (settings.hasSpeedData())) {
      p.speed = settings.getSpeed();
    }
    if ((useSensorDistance) && (settings.hasSpeedData())) {
      p.pathDistance = settings.getDistance();
    }
	}

  /** Clears the samples when the direction of the values changes. */
  final void clearOnReversal(Vector samples, double value)
	{
    if (samples.size() < 2) {
      return;
    }
    SmoothingSample a = (SmoothingSample)samples.elementAt(samples.size() - 1);
      if (a.value == value)
			{
				return;
			}
    int dir0 = a.value < value ? 1 : -1;

    int dir1 = 0;

    if (samples.size() >= 2) {
      int i = samples.size() - 1;
        // Despite its name, this is the newest sample; the loop walks back to the first earlier
        // value that differs from it and takes the direction leading into it.
        SmoothingSample oldest = (SmoothingSample)samples.elementAt(i);

      while (i >= 0) {
        a = (SmoothingSample)samples.elementAt(i);
          if (a.value != oldest.value) {
            dir1 = a.value < oldest.value ? 1 : -1;
            break;
        }
        i--;
      }
    }
    // An opposite trend clears the window, and so does no trend because all samples are equal:
    // after 100, 101, 103, a new 102 clears and a new 104 keeps.
    if (dir0 != dir1)
      samples.clear();
	}

}

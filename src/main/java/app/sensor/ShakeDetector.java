/*
 * Counts shakes from compass readings: each angle is smoothed by HeadingSmoother, and a shake is
 * counted when the smoothed heading is more than 100 degrees from the reference heading and over 5
 * seconds have passed since the previous shake. One shared instance holds the count and reference
 * heading.
 */
package app.sensor;

import smoothing.HeadingSmoother;

public final class ShakeDetector {

    int shakeCount;
    double threshold;
    double lastHeading;
    long lastShakeTime;

    HeadingSmoother smoother;

    private static ShakeDetector instance = new ShakeDetector();
    public static ShakeDetector getInstance() { return instance; }

    private ShakeDetector() {
        shakeCount = 0;
        threshold = 25.0;
        lastHeading = Double.MAX_VALUE;
        lastShakeTime = 0L;
        smoother = new HeadingSmoother();
    }

    public final boolean didShake(double compassAngleDegrees) {
        int previousCount = shakeCount;
        countShake(compassAngleDegrees);
        // True only when this reading raised the count.
        return shakeCount > previousCount;
    }

    public final int countShake(double compassAngleDegrees) {
        double heading = smoother.averageHeading(System.currentTimeMillis(), compassAngleDegrees);
        // The sentinel marks that no reading has been seen, so the first heading becomes the
        // reference.
        if(lastHeading == Double.MAX_VALUE) {
            lastHeading = heading;
        }

        double delta = Math.abs(lastHeading - heading);
        // Takes the shorter way round the circle: from 350 to 10 the raw difference 340 becomes
        // 20.
        if(delta > 180.0D) {
            delta = 360.0D - delta;
        }

        // A turn of more than 100 degrees counts as a shake, at most once every 5 seconds
        if(delta > 100.0D && System.currentTimeMillis() - lastShakeTime > 5000L) {
            ++shakeCount;
            // The reference moves only when a shake is counted, so a slow turn keeps adding up
            // until it passes 100 degrees.
            lastHeading = heading;
            lastShakeTime = System.currentTimeMillis();
        }

        return shakeCount;
    }

    public final void setThreshold(double compassAngleDegrees) {
        threshold = compassAngleDegrees;
    }
}

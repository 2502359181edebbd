package app.report;

import app.training2.TrainingProfile;

import java.util.Comparator;

/**
 * Ranks trainings by average speed over the whole time, fastest first.
 */
final class SpeedComparator implements Comparator<TrainingProfile> {
    @Override
    public final int compare(TrainingProfile a, TrainingProfile b) {
        return Double.compare(b.avgSpeedTotal, a.avgSpeedTotal);
    }
}

package app.report;

import app.training2.TrainingProfile;

import java.util.Comparator;

/**
 * Ranks trainings by average speed while moving, fastest first.
 */
final class ActiveSpeedComparator implements Comparator<TrainingProfile> {
    @Override
    public final int compare(TrainingProfile a, TrainingProfile b) {
        return Double.compare(b.avgSpeedActive, a.avgSpeedActive);
    }
}

package app.report;

import app.training2.TrainingProfile;

import java.util.Comparator;

/**
 * Ranks trainings by recorded plus manual distance, longest first.
 */
final class DistanceComparator implements Comparator<TrainingProfile> {
    @Override
    public final int compare(TrainingProfile a, TrainingProfile b) {
        return Double.compare(b.distance + b.manualDistance, a.distance + a.manualDistance);
    }
}

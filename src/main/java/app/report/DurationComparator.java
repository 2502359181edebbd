package app.report;

import app.training2.TrainingProfile;

import java.util.Comparator;

/**
 * Ranks trainings by timer time plus manual time, longest first.
 */
final class DurationComparator implements Comparator<TrainingProfile> {
    @Override
    public final int compare(TrainingProfile a, TrainingProfile b) {
        return Double.compare(b.getTimer().getElapsedMillis() + b.manualDurationSec * 1000L, a.getTimer().getElapsedMillis() + a.manualDurationSec * 1000L);
    }
}

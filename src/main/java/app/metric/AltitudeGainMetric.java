/*
 * Shows how far the altitude of the latest recorded entry lies above or below that of the first
 * entry, formatted in the user's elevation unit.
 */
package app.metric;

import app.session.SessionController;
import app.training2.Record;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Altitude difference between first and current point of activity.
 */
public final class AltitudeGainMetric extends FollowDiagramField {

    public AltitudeGainMetric() {
        super("altitudeGain", 784);
    }

    @Override
    public final String getValue() {
        TrainingProfile trainingProfile = SessionController.getInstance().getSink();
        Record startEntry = trainingProfile.getStartEntry();
        // Before any entry exists, the plain string "0" is returned without elevation formatting.
        if (startEntry == null) {
            return "0";
        }
        // Negative when the current point is lower than the start; e.g. start 250 and last 310
        // give 60.
        double altitudeGain = trainingProfile.getLastEntry().position.altitude - startEntry.position.altitude;
        return UnitFormat.formatElevation(altitudeGain);
    }
}

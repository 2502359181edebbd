/*
 * Shows a remaining distance picked by variant3: 0 uses the cached route's offset, any other value
 * the current interval's remaining distance. Both go through DistanceField's name/width
 * constructor, so layout and the distance unit are those of variant 0.
 */
package app.metric;

import app.session.SessionController;
import app.training.IntervalTraining;
import app.training2.TrainingProfile;
import app.util.UnitFormat;
import route.Route;

public final class DistanceToTrackpointField extends DistanceField {
    private final int variant3;

    public DistanceToTrackpointField(final int variant3) {
        super(variant3 != 1 ? "distanceToTrackpoint" : "intervalRemainingDistance", variant3 != 1 ? 369 : 610);
        this.variant3 = variant3;
    }

    @Override
    public final String getValue() {
        switch (this.variant3) {
            case 0:
                SessionController controller = SessionController.getInstance();
                Route route = controller.getCache().getRoute();
                // The offset is divided by 1000 before formatting, so 1234 becomes 1.234 and is
                // printed with two decimals; no route gives "- ".
                return route != null ? UnitFormat.formatDistanceTwoDecimals(route.getOffsetValue() / 1000.0) : "- ";
            default:
                controller = SessionController.getInstance();
                IntervalTraining training = controller.getAnalytics();
                if (training.getTotalDistance() == 0.0) {
                    return "- ";
                } else {
                    TrainingProfile tracker = controller.getSink();
                    long duration = tracker.getTimer().getElapsedMillis();
                    // Elapsed milliseconds are truncated to whole seconds, so 65999 becomes 65,
                    // before the interval is located by time and distance.
                    int index = training.locateInterval((int)(duration / 1000L), tracker.distance);
                    training.getInterval(index);
                    double remDistance = training.getRemainingDistance();
                    return UnitFormat.formatDistanceTwoDecimals(remDistance / 1000.0);
                }
        }
    }

}

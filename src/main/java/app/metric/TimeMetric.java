/*
 * Shows one of three times by mode: mode 2 the seconds left on the route, mode 0 the clock time of
 * arrival, mode 1 the planned length of the current interval. Modes 0 and 2 read the same
 * remaining-seconds value from the route progress cache. Both treat a negative value as unknown.
 */
package app.metric;

import app.session.SessionController;
import app.training.IntervalTraining;
import app.training2.TrainingProfile;
import app.util.UnitFormat;
import java.util.Calendar;
import route.Progress;

/**
 * Arrival time, remaining time or duration of current interval
 */
public final class TimeMetric extends HrmStateMetric {
    public final int mode;

    public TimeMetric(final int mode) {
        // Mode 2 gives "remainingTime", mode 1 "intervalDuration", and any other value
        // "arrivalTime", each with its own label id.
        super(mode == 2 ? "remainingTime" : (mode == 1 ? "intervalDuration" : "arrivalTime"), mode == 2 ? 479 : (mode == 1 ? 587 : 480));
        this.mode = mode;
    }

    @Override
    public final String getValue() {
        switch(mode) {
            // Any mode not listed runs the remaining-time branch.
            default:
            case 2: {
                Progress cache = SessionController.getInstance().getCache();
                int remainingTime;
                remainingTime = cache.getRemainingSeconds();
                if (remainingTime >= 0) {
                    return UnitFormat.formatSeconds(remainingTime);
                } else {
                    return "--:--";
                }
            }
            case 0: {
                String arrivalTimeText;
                Progress cache = SessionController.getInstance().getCache();
                int remainingTime;
                remainingTime = cache.getRemainingSeconds();
                if (remainingTime < 0) {
                    arrivalTimeText = "--:--:--";
                } else {
                    // E.g. at 14:00:00 with 5400 seconds left, the clock moves to 15:30:00; "%tT"
                    // prints it as 24-hour hours:minutes:seconds.
                    Calendar now = Calendar.getInstance();
                    now.add(Calendar.SECOND,remainingTime);
                    arrivalTimeText = String.format("%tT", now);
                }
                return arrivalTimeText;
            }

            case 1: {
                IntervalTraining intervalTraining = SessionController.getInstance().getAnalytics();
                String text = "--:--";
                // Shown only with interval training on and intervals of non-zero total duration.
                if (SessionController.getInstance().getTracker().getIntervalTrainingEnabled() && intervalTraining.getTotalDuration() != 0) {
                    TrainingProfile trainingProfile = SessionController.getInstance().getSink();
                    // Elapsed time is truncated to whole seconds and narrowed to int for the
                    // interval lookup, which also receives the distance covered.
                    long time = trainingProfile.getTimer().getElapsedMillis() / 1000L;
                    int intervalIndex = intervalTraining.locateInterval((int)time, trainingProfile.distance);
                    // The interval's planned length is shown, not the time left in it; durationSec
                    // is multiplied by 1000 for formatDuration, e.g. 90 becomes 90000.
                    text = UnitFormat.formatDuration(intervalTraining.getInterval(intervalIndex).durationSec * 1000L);
                }
                return text;
            }
        }
    }
}

/*
 * Orders plan items and training profiles by time of day in seconds. Plan items convert their
 * minute value; everything else is cast to TrainingProfile and timed by the calendar.
 */
package app.training3;

import app.training2.TrainingProfile;
import training.TrainingPlanItem;

import java.util.Comparator;

public final class TimeComparator implements Comparator {

    final TrainingLogCalendar calScreen;

    public TimeComparator(TrainingLogCalendar cal) {
        calScreen = cal;
    }

    @Override
    public final int compare(Object o1, Object o2) {

        // E.g. a plan item with timeOfDay 90 gives 5400 and compares equal to a profile at second
        // 5400.
        int s1 = o1 instanceof TrainingPlanItem ? 60 * ((TrainingPlanItem) o1).timeOfDay : calScreen.secondOfDay((TrainingProfile) o1);
        int s2 = o2 instanceof TrainingPlanItem ? 60 * ((TrainingPlanItem) o2).timeOfDay : calScreen.secondOfDay((TrainingProfile) o2);

        if (s1 > s2) {
            return 1;
        } else if (s1 == s2) {
            return 0;
        } else {
            return -1;
        }
    }
}

/*
 * Orders TrainingPlanItem objects by ascending timeOfDay, with equal hours comparing as 0; any
 * other argument type fails the cast.
 */
package training;

import java.util.Comparator;

public final class TimeOfDayComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        TrainingPlanItem item1 = (TrainingPlanItem) o;
        TrainingPlanItem item2 = (TrainingPlanItem) o1;
        if (item1.timeOfDay == item2.timeOfDay)
            return 0;
        if (item1.timeOfDay > item2.timeOfDay)
            return 1;
        return -1;
    }
}

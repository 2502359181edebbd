package app.report;

import app.training2.TrainingProfile;

import java.util.Vector;

/**
 * The trainings picked for the comparison report, in the order they were added. They stay for the
 * run of the app.
 */
public final class ComparisonList {
    private static final Vector<TrainingProfile> items = new Vector<>();

    private ComparisonList() {
    }

    public static Vector<TrainingProfile> getItems() {
        return items;
    }
}

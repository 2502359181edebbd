/*
 * Data holder for one plan entry, filled by TrainingPlan.load and written back by
 * TrainingPlan.save. trainingFrequency holds one of the three TRAINING_ constants, or 0 when the
 * file named none. timeOfDay defaults to 12 and is the sort key that TimeOfDayComparator uses.
 */
package training;

public final class TrainingPlanItem {
    public final static int TRAINING_ONCE = 1;
    public final static int TRAINING_EVERYDAY = 2;
    public final static int TRAINING_EVERYWEEK = 3;

    public String sport; // sport of this training item
    public short timeOfDay = 12;
    public short duration;
    public String description; // description of this item
    public int trainingFrequency; // trainingFrequency TRAINING_ONCE, TRAINING_EVERYDAY, TRAINING_EVERYWEEK,
    public short trainingStart;
    public short trainingEnd;
    public short minHeartRate;
    public short maxHeartRate;
    public short intensity;
    public double avgSpeed;
    public int distance;
    public boolean isCompetition;
    public String routeFilename = "";

    public int outlookItemID;
}

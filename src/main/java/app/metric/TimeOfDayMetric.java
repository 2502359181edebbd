/*
 * Shows the current wall-clock time as a time-based cell, read again on each call.
 */
package app.metric;

public final class TimeOfDayMetric extends app.metric.HrmStateMetric {
    public TimeOfDayMetric() {
        super("timeOfDay", 327);
    }

    @Override
    public final java.lang.String getValue() {
        java.util.Date time = new java.util.Date();
        // %tT gives 24-hour HH:MM:SS, such as "14:05:09".
        return String.format("%tT", time);
    }
}

package app.report;

import java.util.Vector;

/**
 * Totals of one sport in the sports report. calories are stored values (1000 per kcal).
 */
final class SportSummary {
    int count;
    double distance;
    int seconds;
    double calories;
    Vector profiles = new Vector();
}

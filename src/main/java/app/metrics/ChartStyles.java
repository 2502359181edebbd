/*
 * Holds a fixed, package-visible table of chart color style names.
 */
package app.metrics;

public final class ChartStyles {

    static String[] colorNames = {"undefined", "gray", "red", "blue", "yellow", "green", "redSpeed", "greenDistance", "blueTime", "map", "diagram"};

}

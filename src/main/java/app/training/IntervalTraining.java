/*
 * Keeps an ordered list of Interval objects for a workout that is either time-based or
 * distance-based, together with its title. The constructor resets to a single default interval and
 * then loads "_current_.iml" from the intervals directory, so a missing or unreadable file leaves
 * that default. locateInterval maps elapsed time or distance onto the list, repeating it
 * cyclically, and records the remaining seconds or distance for the getters; save writes the same
 * XML layout that load reads. Most methods that walk or change the list synchronize on the
 * intervals Vector itself.
 */
package app.training;

import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import app.dialog.MessageDialog;
import app.session.SessionController;
import app.util.AltitudeUnit;
import app.util.UnitFormat;
import xml.XmlElement;
import xmlutil.SettingsXml;

/** Class that administrates an interval training inc. reading in of
 * "*.iml" interval training xml-files.
 */
public final class IntervalTraining {

    /**
     * Selects which total and which branch of locateInterval apply: distances when true, durations
     * when false.
     */
    boolean distanceMode;
    Vector intervals;
    String title;
    /**
     * Set by locateInterval; each mode zeroes the other mode's remaining value.
     */
    int remainingSec;
    double remainingDistance;

    /** Gets directory for interval definitions, creating it if needed.
     */
    public static String getIntervalsDirectory() {
        // Builds the path from the session's base directory and an "intervals" sub-directory;
        // mkdirs runs whenever the directory is missing and its result is not checked.
        String dirname = AltitudeUnit.appendCharAndString(new StringBuilder().append(SessionController.getInstance().getBaseDir()), File.separatorChar, "intervals");
        File dir = new File(dirname);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dirname;
    }

    /**
     * reset must run before load: it guarantees one default interval when the file is absent or
     * fails to parse, since load leaves the list untouched in both cases.
     */
    public IntervalTraining() {
        distanceMode = false;
        intervals = new Vector();
        remainingSec = 0;
        remainingDistance = 0.0;
        reset();
        load();
    }

    /** Adds an interval with default values (60 sec, 1 km or mi) to the list of intervals.
     */
    public final void addDefaultInterval() {
        synchronized (intervals) {
            Interval interval = new Interval();
            // These assignments repeat the Interval field defaults.
            interval.durationSec = 60;
            interval.distanceKmOrMi = 1.0;
            intervals.add(interval);
        }
    }

    /**
     * Not synchronized; an index outside the list throws ArrayIndexOutOfBoundsException from
     * Vector.elementAt.
     */
    public final Interval getInterval(int idx) {
        return (Interval) intervals.elementAt(idx);
    }

    public final double getRemainingDistance() {
        return remainingDistance;
    }

    public final int getRemainingSec() {
        return remainingSec;
    }

    /**
     * Returns the live Vector itself, so changes by the caller affect this training; this class
     * locks on the same object.
     */
    public final Vector getIntervals() {
        return intervals;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Sums the stored distances without unit conversion; time mode always reports 0.0.
     */
    public final double getTotalDistance() {
        if (!distanceMode) {
            return 0.0;
        } else {
            double distance = 0.0;
            synchronized (intervals) {
                Iterator iter = intervals.iterator();

                while (iter.hasNext()) {
                    Interval interval = (Interval) iter.next();
                    distance += interval.distanceKmOrMi;
                }

            }

            return distance;
        }
    }

    /**
     * The Vector lock is reentrant, so locateInterval can call this while already holding it.
     */
    public final int getTotalDuration() {
        if (distanceMode) {
            return 0;
        } else {
            int duration = 0;
            synchronized (intervals) {
                Iterator iter = intervals.iterator();

                while (iter.hasNext()) {
                    Interval interval = (Interval) iter.next();
                    duration += interval.durationSec;
                }

            }

            return duration;
        }
    }

    public final boolean isDistanceMode() {
        return distanceMode;
    }

    /** Finds the index of the interval that the given duration or distance falls into,
     * repeating the interval list cyclically, and updates the remaining time or distance.
     */
    public final int locateInterval(int duration, double distance) {
        synchronized (intervals) {
            if (!distanceMode) {
                remainingDistance = 0.0;
                int totalDuration = getTotalDuration();
                if (totalDuration == 0) {
                    return 0;
                }
                // Example: intervals of 60 and 90 seconds total 150; duration 200 becomes 50,
                // which falls in the first interval with remainingSec 10.
                int normDuration = duration % totalDuration;

                int sec = 0;
                int startSec = 0;
                int idx = 0;
                for (Iterator iter = intervals.iterator(); iter.hasNext(); ++idx) {
                    Interval interval = (Interval) iter.next();
                    sec += interval.durationSec;
                    // Bounds are inclusive, so a boundary value belongs to the earlier interval:
                    // 60 maps to index 0 with 0 seconds left. A negative duration leaves a
                    // negative remainder that matches nothing, so 0 is returned with remainingSec
                    // unchanged.
                    if (normDuration >= startSec && normDuration <= sec) {
                        remainingSec = sec - normDuration;
                        return idx;
                    }

                    startSec = sec;
                }
                return 0;
            }

            remainingSec = 0;
            double totalDistance = getTotalDistance();
            // When UnitFormat.speedMode is 2, stored distances are divided by 0.621371 before
            // scaling by 1000, both here and for each interval below, so all comparisons use one
            // scale.
            if (UnitFormat.speedMode == 2) {
                totalDistance /= 0.621371;
            }

            totalDistance *= 1000.0;
            if (totalDistance != 0.0) {
                // Example with speedMode not 2: intervals 1.0 and 0.5 total 1500; distance 1700
                // becomes 200, giving index 0 and remainingDistance 800.
                double normDist = distance % totalDistance;
                double sumKm = 0.0;
                int idx = 0;
                for (Iterator iter = intervals.iterator(); iter.hasNext(); ++idx) {
                    Interval interval = (Interval) iter.next();
                    double km = interval.distanceKmOrMi;
                    if (UnitFormat.speedMode == 2) {
                        km /= 0.621371;
                    }

                    // km now holds the cumulative end of this interval and sumKm its start.
                    km = km * 1000.0 + sumKm;
                    if (normDist >= sumKm && normDist <= km) {
                        remainingDistance = km - normDist;
                        return idx;
                    }

                    sumKm = km;
                }
                return 0;
            }
        }
        // Reached when distance mode has a zero total; remainingSec has been zeroed but
        // remainingDistance keeps its old value.
        return 0;
    }

    /** Reads in the current set of intervals from disk.
     */
    public final void load() {
        // Holding the lock keeps other synchronized readers from seeing the list half rebuilt.
        synchronized (intervals) {
            XmlElement xmlelement = new XmlElement();
            String filename = getIntervalsDirectory() + File.separatorChar + "_current_.iml";
            File file = new File(filename);
            if (file.exists()) {
                FileReader reader = null;
                try {
                    reader = new FileReader(filename);
                    xmlelement.parse(reader);
                } catch (Exception exception) {
                    MessageDialog.showMessage("Error reading in interval training file \'" + filename + "\', message: " + exception.getMessage());
                    // Returning here keeps the previous intervals, title and mode; the finally
                    // block still closes the reader.
                    return;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception closeException) {
                        }
                    }
                }

                // The list is cleared only after a successful parse.
                intervals.clear();
                Map attributes = xmlelement.getAttributes();
                title = SettingsXml.getString(attributes, "title");
                String distanceModeValue = SettingsXml.getString(attributes, "distanceMode");
                // Only the exact text "true" enables distance mode; a missing or other value means
                // time mode.
                distanceMode = distanceModeValue == null || !distanceModeValue.equals("true") ? false : true;
                Vector children = xmlelement.getChildren();
                Iterator iter = children.iterator();

                while (iter.hasNext()) {
                    XmlElement child = (XmlElement) iter.next();
                    // Children with other tag names are skipped, so a file without interval
                    // children yields an empty list.
                    if ("interval".equals(child.getName())) {
                        Map childAttributes = child.getAttributes();
                        Interval interval = new Interval();
                        interval.durationSec = SettingsXml.getInt(childAttributes, "durationSec");
                        interval.distanceKmOrMi = SettingsXml.getDouble(childAttributes, "distanceKmOrMi");
                        // Heart rates are read through getShort and widened to int.
                        interval.minHeartRate = SettingsXml.getShort(childAttributes, "minHeartRate");
                        interval.maxHeartRate = SettingsXml.getShort(childAttributes, "maxHeartRate");
                        interval.minSpeed = SettingsXml.getDouble(childAttributes, "minSpeed");
                        interval.maxSpeed = SettingsXml.getDouble(childAttributes, "maxSpeed");
                        intervals.add(interval);
                    }
                }
            }
        }

    }

    /** Writes the set of intervals to disk.
     *
     * @param filename (File to save intervals to)
     */
    public final void save(String filename) {
        XmlElement xmlelement;
        (xmlelement = new XmlElement()).setTagName("intervalTraining");
        SettingsXml.addSetting(xmlelement, "title", title);
        // Written as "true" or "false", matching the exact test in load.
        SettingsXml.addSetting(xmlelement, "distanceMode", distanceMode ? "true" : "false");
        synchronized (intervals) {
            Iterator iter = intervals.iterator();

            while (iter.hasNext()) {
                Interval interval = (Interval) iter.next();
                XmlElement child = new XmlElement();
                child.setTagName("interval");
                xmlelement.addChild(child);
                // Numbers use Java's default string conversion, e.g. 1.0 for a distance, and load
                // reads them back with the matching SettingsXml getters.
                SettingsXml.addSetting(child, "durationSec", "" + interval.durationSec);
                SettingsXml.addSetting(child, "distanceKmOrMi", "" + interval.distanceKmOrMi);
                SettingsXml.addSetting(child, "minHeartRate", "" + interval.minHeartRate);
                SettingsXml.addSetting(child, "maxHeartRate", "" + interval.maxHeartRate);
                SettingsXml.addSetting(child, "minSpeed", "" + interval.minSpeed);
                SettingsXml.addSetting(child, "maxSpeed", "" + interval.maxSpeed);
            }
        }

        // The name is resolved inside the intervals directory, so saving as "_current_.iml"
        // produces the file that load and the constructor read.
        filename = IntervalTraining.getIntervalsDirectory() + File.separatorChar + filename;

        try {
            SettingsXml.writeXml(xmlelement, filename);
            return;
        } catch (Exception exception) {
            // Write failures are only shown to the user; nothing is rethrown.
            MessageDialog.showMessage("Error writing to interval training file \'" + filename + "\', message: " + exception.getMessage());
        }
    }

    /** Removes the interval at the given 1-based position; the first interval is never removed.
     *
     * @param idx (1-based position of the interval to delete)
     */
    public final void removeInterval(int idx) {
        synchronized (intervals) {
            // Example: idx 2 removes the element at 0-based index 1; idx 1 becomes 0 and fails the
            // check, and any idx past the end is ignored too.
            --idx;
            if (idx > 0 && idx < intervals.size()) {
                intervals.remove(idx);
            }
        }
    }

    /**
     * Not synchronized and leaves remainingSec and remainingDistance as they were; afterwards the
     * list holds exactly one default Interval.
     */
    public final void reset() {
        title = "";
        distanceMode = false;
        intervals.clear();
        intervals.add(new Interval());
    }

    /**
     * @param distanceMode The distanceMode to set.
     */
    public final void setDistanceMode(boolean distanceMode) {
        // Remaining values are not recalculated here; the next locateInterval call updates them.
        this.distanceMode = distanceMode;
    }

    /**
     * @param t (title of the interval training)
     */
    public final void setTitle(String t) {
        title = t;
    }
}

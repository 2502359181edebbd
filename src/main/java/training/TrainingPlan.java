/*
 * Reads and writes a training plan as an XML file in the plans directory under the session base
 * directory. The root attributes hold the title, start date and duration, and each
 * trainingPlanItem child holds one TrainingPlanItem. load and save lock on the plan while touching
 * items. The constructor can load the fixed file "_current_.tml", and saveCurrent writes back to
 * it. Read and write failures are shown through MessageDialog rather than thrown to the caller.
 */
package training;

import android.support.v4.media.h_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import app.dialog.MessageDialog;
import app.session.SessionController;
import xml.XmlElement;

import static xmlutil.SettingsXml.addSetting;
import static xmlutil.SettingsXml.getBoolean;
import static xmlutil.SettingsXml.getDouble;
import static xmlutil.SettingsXml.getInt;
import static xmlutil.SettingsXml.getLong;
import static xmlutil.SettingsXml.getShort;
import static xmlutil.SettingsXml.getString;
import static xmlutil.SettingsXml.writeXml;

@SuppressWarnings("unchecked")
public final class TrainingPlan {
    /**
     * Title of the training plan.
     */
    public String title = "";
    /**
     * First day of the training plan.
     */
    public GregorianCalendar startDate = new GregorianCalendar();
    /**
     * Duration of the plan.
     */
    public short duration = 30;
    /**
     * List of TrainingPlanItem.
     */
    public Vector items = new Vector();
    /**
     * Parses the yyyy-MM-dd text that save writes through %1$tF; load uses it only while holding
     * the plan lock.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public final void load(String filename) {
        synchronized (this) {
            // Items are cleared before the file check, so a missing file leaves an empty item list
            // while title, startDate and duration keep their earlier values.
            items.clear();
            XmlElement root = new XmlElement();
            String fname = getPlansDirectory() + File.separatorChar + filename;
            if (!new File(fname).exists()) {
                return;
            }
            LineNumberReader lnr = null;
            try {
                lnr = new LineNumberReader(new InputStreamReader(
                        new FileInputStream(fname)));
                root.parse(lnr);
            } catch (Exception ex) {
                // After a parse failure, items stay empty and the header fields are left
                // untouched.
                MessageDialog
                        .showMessage("Error reading in trainingplan file '"
                                + fname + "', message: " + ex.getMessage());
                return;
            } finally {
                if (lnr != null) {
                    try {
                        lnr.close();
                    } catch (Exception ex) {
                    }
                }
            }
            Map settings = root.getAttributes();
            title = getString(settings, "title");
            String startDateISO = getString(settings, "startDateISO");
            // The ISO text is preferred whenever it contains '-'. startDate is reset to the
            // current time before parsing, so an unparsable ISO string leaves the current time in
            // place. Otherwise the millisecond attribute is applied, but only when it is positive.
            if ((startDateISO != null) && (startDateISO.indexOf('-') >= 0)) {
                try {
                    startDate = new GregorianCalendar();
                    startDate.setTime(dateFormat.parse(startDateISO));
                } catch (Exception ex) {
                }
            } else {
                try {
                    long ms = getLong(settings, "startDate");
                    if (ms > 0) {
                        startDate = new GregorianCalendar();
                        startDate.setTimeInMillis(ms);
                    }
                } catch (Exception ex) {
                }
            }
            duration = getShort(settings, "duration");
            Iterator it = root.getChildren().iterator();
            while (it.hasNext()) {
                XmlElement el = (XmlElement) it.next();
                if (!"trainingPlanItem".equals(el.getName()))
                    continue;
                settings = el.getAttributes();
                TrainingPlanItem tpi = new TrainingPlanItem();
                tpi.sport = getString(settings, "sport");
                tpi.timeOfDay = getShort(settings, "timeOfDay");
                tpi.duration = getShort(settings, "duration");
                tpi.description = getString(settings, "description");
                // A missing or unrecognised frequency leaves trainingFrequency at 0, which matches
                // none of the three constants.
                String s = getString(settings, "trainingFrequency");
                if ("once".equals(s))
                    tpi.trainingFrequency = TrainingPlanItem.TRAINING_ONCE;
                if ("everyDay".equals(s))
                    tpi.trainingFrequency = TrainingPlanItem.TRAINING_EVERYDAY;
                if ("everyWeek".equals(s))
                    tpi.trainingFrequency = TrainingPlanItem.TRAINING_EVERYWEEK;

                tpi.trainingStart = getShort(settings, "trainingStart");
                tpi.trainingEnd = getShort(settings, "trainingEnd");
                tpi.minHeartRate = getShort(settings, "minHeartRate");
                tpi.maxHeartRate = getShort(settings, "maxHeartRate");
                tpi.intensity = getShort(settings, "intensity");
                tpi.isCompetition = getBoolean(settings, "isCompetition");
                tpi.avgSpeed = getDouble(settings, "avgSpeed");
                tpi.distance = getInt(settings, "distance");
                tpi.outlookItemID = getInt(settings, "outlookItemID");
                tpi.routeFilename = getString(settings, "routeFilename");
                // Normalises a missing route to "", matching the item's default.
                if (tpi.routeFilename == null)
                    tpi.routeFilename = "";
                // Drops items that have no sport or a duration of zero or less.
                if ((tpi.sport != null) && (tpi.duration > 0)) {
                    items.add(tpi);
                }
            }
        }
    }

    /**
     * Header fields are read outside the lock; only the walk over items is synchronized.
     */
    public final void save(String filename) {
        XmlElement root = new XmlElement();
        root.setTagName("trainingPlan");
        addSetting(root, "title", title);
        String startDateISO = "";
        try {
            // %1$tF formats the calendar as year-month-day with hyphens, the same shape that load
            // parses with dateFormat.
            startDateISO = String.format("%1$tF", startDate);
        } catch (Exception ex) {
            startDateISO = "";
        }
        addSetting(root, "startDateISO", startDateISO);
        addSetting(root, "startDate", String.valueOf(startDate.getTime()));
        addSetting(root, "duration", String.valueOf(duration));
        synchronized (this) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                TrainingPlanItem tpi = (TrainingPlanItem) it.next();
                XmlElement el = new XmlElement();
                el.setTagName("trainingPlanItem");
                root.addChild(el);
                // A null sport is written as the text "null", which load then reads back as a
                // non-null sport.
                addSetting(el, "sport", "" + tpi.sport);
                addSetting(el, "timeOfDay", "" + tpi.timeOfDay);
                addSetting(el, "duration", "" + tpi.duration);
                addSetting(el, "description", tpi.description == null ? "" : tpi.description);
                addSetting(el, "trainingFrequency", "" + h_2.e(tpi.trainingFrequency));
                addSetting(el, "trainingStart", "" + tpi.trainingStart);
                addSetting(el, "trainingEnd", "" + tpi.trainingEnd);
                addSetting(el, "minHeartRate", "" + tpi.minHeartRate);
                addSetting(el, "maxHeartRate", "" + tpi.maxHeartRate);
                addSetting(el, "intensity", "" + tpi.intensity);
                addSetting(el, "isCompetition", "" + tpi.isCompetition);
                addSetting(el, "avgSpeed", String.valueOf(tpi.avgSpeed));
                addSetting(el, "distance", "" + tpi.distance);
                addSetting(el, "outlookItemID", "" + tpi.outlookItemID);
                // Written as-is; load turns a missing value back into "".
                addSetting(el, "routeFilename", tpi.routeFilename);
            }
        }
        String dir = getPlansDirectory();
        StringBuilder fname = new StringBuilder(dir).append(File.separatorChar).append(filename);
        try {
            writeXml(root, fname.toString());
        } catch (Exception ex) {
            // The failure is only shown in a dialog; callers get no indication that the write
            // failed.
            MessageDialog
                    .showMessage("Error writing to trainingplan file '"
                            + fname + "', message: " + ex.getMessage());
        }
    }

    /**
     * Constructor
     *
     * @param loadCurrent if true, the current trainingplan is loaded
     */
    public TrainingPlan(boolean loadCurrent) {
        if (loadCurrent) {
            load("_current_.tml");
        }
    }

    /**
     * Returns the directory where plans are stored.  The directory is created if necessary!
     */
    public static String getPlansDirectory() {
        // mkdirs runs on every call, and the path is returned whether or not the directory could
        // be created.
        String dir = SessionController.getInstance().getBaseDir() + File.separatorChar + "trainingplans";
        try {
            new File(dir).mkdirs();
        } catch (Exception ex) {
        }
        return dir;
    }

    /**
     * Remove the item with the given index (0...n-1).
     */
    public final void removeItem(int index) {
        // Indexes outside 0 to size-1 are ignored.
        if ((index < 0) || (index >= items.size()))
            return;
        items.remove(index);
    }

    /**
     * Saves the trainingplan as the current ("_current_.tml") plan.
     */
    public final void saveCurrent() {
        save("_current_.tml");
    }
}

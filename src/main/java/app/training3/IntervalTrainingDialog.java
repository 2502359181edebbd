/*
 * Shows and edits the intervals of the session's IntervalTraining. The constructor builds one
 * block of widgets per interval and records them in parallel vectors, in interval order. It also
 * adds mode, add, reset and save buttons, plus one load entry for each stored interval file.
 * commitValues walks the intervals in the same order and copies widget values back into them,
 * optionally saving to _current_.iml. onComponent commits before any structural change (delete,
 * add, mode switch, load). It then shows a fresh dialog, because widgets are only built in the
 * constructor.
 */
package app.training3;

import app.core.ActionDispatcher;
import app.core.Component;
import app.dialog.PromptDialogItem;
import app.text.TextFormat;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.SliderWidget;
import app.select.SwipeSelectButton;
import app.select.Widget;
import app.session.SessionController;
import app.training.Interval;
import app.training.IntervalTraining;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.util.UnitFormat;
import app.text.Strings;
import i18n.Translations;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Dialog for editing the intervals of an interval training.
 */
public final class IntervalTrainingDialog extends PagedListView {
    /**
     * Fetched once per dialog instance; every handler reads and writes this same object, and each
     * rebuilt dialog fetches it again.
     */
    IntervalTraining document = SessionController.getInstance().getAnalytics();
    CheckBoxWidget valueField;
    /**
     * One entry per interval, by position, so commitValues can use the interval's index. In
     * distance mode the distance slider goes into timeFields; in time mode the duration
     * SwipeSelectButton goes into distFields. Only one of the two vectors is filled for a given
     * dialog.
     */
    Vector distFields, timeFields;
    Vector minPaceFields, maxPaceFields;
    Vector minHrFields, maxHrFields;

    Widget switchModeButton;
    Widget addButton;
    Widget resetButton;
    Widget saveButton;

    public IntervalTrainingDialog() {
        super("", Translations.getLine(565), "-", Translations.getLine(73), null);

        valueField = new CheckBoxWidget("", Translations.getLine(689));
        
        distFields = new Vector();
        timeFields = new Vector();
        maxPaceFields = new Vector();
        minPaceFields = new Vector();
        maxHrFields = new Vector();
        minHrFields = new Vector();
        // The checkbox reflects the tracker's enabled flag; changes are written straight back in
        // onComponent, independent of commitValues.
        valueField.setChecked2(SessionController.getInstance().getTracker().getIntervalTrainingEnabled());
        addItem(valueField);

        addItem(new RulerWidget("", null, ""));

        //============ GET TIMES ARRAY =============

        SwipeSelectButton ssb;

        // 10 seconds - 30 minutes in steps of 10 seconds.
        String[] timeArray = new String[(5 * 60) / 10 * 6];

        // Entry i-1 holds i*10 seconds as mm:ss, e.g. i=15 gives 150 s, shown as "02:30"; the last
        // entry, index 179, is 1800 s, "30:00".
        for (int i = 1; i <= timeArray.length; i++) {

            int totalsecs = i * 10;
            int mins = totalsecs / 60;
            int secs = totalsecs - mins * 60;

            timeArray[i - 1] = twoDigits(mins) + ":" + twoDigits(secs);
        }


        //============ GET PACE ARRAY =============

        // 0 - 150 km/h or mi/h

        String[] paceArray = new String[150 * 10];

        NumberFormat nf = new DecimalFormat("0.0");

        // Index i stands for speed i/10, so index 120 is 12.0. Its label adds time per unit,
        // 60/12*60 = 300 s, passed to UnitFormat.formatSeconds.
        for (int i = 0; i < paceArray.length; i++) {

            double value = i / 10.0;

            String formatKmh = nf.format(value);

            // pace as time per distance unit
            String formatMin = UnitFormat.formatSeconds((int) Math.round(60.0 / value * 60.0));

            paceArray[i] = formatKmh + " (" + formatMin + ")";
        }


        //============ FILL SCREEN =============

        int row = 0;
        
        String distString;
        String minString;
        String maxString;
        String minHrString;
        String maxHrString;
        
        SliderWidget sb;
        
        // Iterates under the vector's lock, as commitValues does, so the order of widgets added
        // here matches the order commitValues reads back.
        synchronized (document.getIntervals()) {

            Enumeration e = document.getIntervals().elements();

            while (e.hasMoreElements()) {


                Interval interval = (Interval) e.nextElement();


                // Rows count from 1; the number is embedded in widget ids such as min_1, and the
                // pace and heart-rate handlers subtract 1 to get the vector index.
                row++;

                //========= Time or distance

                distString = Translations.getLine(567) + " " + row;
                addItem(new RulerWidget("", null, distString));

                if (document.isDistanceMode()) {

                    sb = new SliderWidget("", Translations.getLine(22), " " + UnitFormat.distanceUnitLabel(),
                                          (float)interval.distanceKmOrMi, 0.1f, 100f);
                    sb.setStepSize(0.1f);
                    sb.setNumberFormat("0.0");

                    sb.setValue((float)interval.distanceKmOrMi);
                    addItem(sb);
                    timeFields.add(sb);

                } else {
                    
                    // Start index is the inverse of commitValues: 60 s gives 60/10-1 = 5, and
                    // index 5 commits back as (5+1)*10 = 60 s.
                    ssb = new SwipeSelectButton("", Translations.getLine(103) + " (mm:ss)", timeArray, interval.durationSec/10 - 1);
                    addItem(ssb);
                    distFields.add(ssb);
                }

                //===== Pace Min and Max

                minString = "min_" + row;
                String minPaceLeg = Translations.getLine(590) + " " + UnitFormat.speedUnitLabel();
                // Speed maps to index by truncating speed*10, e.g. 8.57 becomes index 85, which
                // commits back as 8.5.
                ssb = new SwipeSelectButton(minString, minPaceLeg, paceArray, (int) (interval.minSpeed * 10));
                addItem(ssb);
                minPaceFields.add(ssb);

                maxString = "max_" + row;
                String maxPaceLeg = Translations.getLine(591) + " " + UnitFormat.speedUnitLabel();
                ssb = new SwipeSelectButton(maxString, maxPaceLeg, paceArray, (int) (interval.maxSpeed * 10));
                addItem(ssb);
                maxPaceFields.add(ssb);


                //=====Heart Rate Min and Max

                minHrString = "minHR_" + row;
                // Heart-rate sliders run from 0 to 250 bpm; the ids minHR_/maxHR_ let onComponent
                // keep min below max.
                sb = new SliderWidget(minHrString, Translations.getLine(648), "bpm", (float)interval.minHeartRate, 0f, 250f);
                addItem(sb);
                minHrFields.add(sb);

                maxHrString = "maxHR_" + row;
                sb = new SliderWidget(maxHrString, Translations.getLine(649), "bpm", (float)interval.maxHeartRate, 0f, 250f);
                addItem(sb);
                maxHrFields.add(sb);

                // The first row gets no delete button, so this dialog offers no way to delete
                // interval 1.
                if (row > 1) {
                String delString = "del_" + row;
                addItem(new Widget(delString, "del", Translations.getLine(133)));
                }
                
                
                addItem(new RulerWidget("", null, ""));
            }
        }

        String modeLabel = TextFormat.appendLocalized(108, new StringBuilder(), ':');
        addItem(new RulerWidget("", null, modeLabel));

        // modeLabel is reused as the icon id of the switch button, naming the mode it switches to.
        modeLabel = document.isDistanceMode()? "time" : "dist";
        String modeButtonLabel = Translations.getLine(document.isDistanceMode() ? 598 : 597);
        addItem(switchModeButton = new Widget("switchMode", modeLabel, modeButtonLabel));

        String label = Translations.getLine(569);
        addItem(addButton = new Widget("addInt", "add", label));

        label = Translations.getLine(570);
        addItem(resetButton = new Widget("reset", "newdoc", label));

        label = Translations.getLine(572);
        addItem(saveButton = new Widget("save", "disk", label));

        
        // Collects stored interval files for the load list; this reads the directory on every
        // construction, including each rebuild.
        String searchPath = IntervalTraining.getIntervalsDirectory();
        Vector files = new Vector();
        File fs = new File(searchPath);

        if (fs.exists()) {
            for (File f : fs.listFiles()) {
                // Skips _current_.iml, the file commitValues(true) writes, and strips the last
                // four characters, e.g. "hills.iml" becomes "hills".
                if (f.isFile() && f.getName().endsWith("iml") && !"_current_.iml".equals(f.getName())) {
                    String fileName = f.getName();
                    fileName = fileName.substring(0, fileName.length() - 4); // strip the extension
                    files.add(fileName);
                }
            }
        }

        if (files.size() > 0){
            addItem(new RulerWidget("", null, ""));

            String seltitel = TextFormat.appendLocalized(573, new StringBuilder(), ':');
            addItem(new RulerWidget("", null, seltitel));
            Enumeration en = files.elements();
            while (en.hasMoreElements()) {
                String name = (String) en.nextElement();
                
                // The "lod_" prefix is what onComponent matches to open IntervalScreen with the
                // stripped file name.
                String wid = Strings.concat("lod_", name);
                Widget w = new Widget(wid, "itvl", name);

                addItem(w);
            }
        }
        
        
    }


    /**
     * Pads only values below 10 with a leading zero: 7 gives "07", 42 stays "42".
     */
    public static String twoDigits(int mins) {
        return (mins < 10 ? ("0" + String.valueOf(mins)) : String.valueOf(mins));
    }

    /**
     * Relies on the widget vectors still matching the intervals' count and order from
     * construction; any add or remove must be followed by rebuilding the dialog before the next
     * call.
     */
    final void commitValues(boolean commitToFile) {

        int row = 0;
        
        synchronized (document.getIntervals()) {

            Enumeration e = document.getIntervals().elements();

            while (e.hasMoreElements()) {

                Interval interval = (Interval) e.nextElement();

                if (document.isDistanceMode()) {

                    // <distance>
                    SliderWidget sb = (SliderWidget) timeFields.elementAt(row);
                    double d = (double)sb.getValue();
                    // Rounds to one decimal: 5.26 becomes round(52.6)=53, then 5.3.
                    double dist = (double)Math.round(d * 10.0) / 10.0;

                    interval.distanceKmOrMi = dist;

                } else {

                    SwipeSelectButton ssb = (SwipeSelectButton) distFields.elementAt(row);
                    int val = ssb.getSelectedIndex();

                    // Index 0 is the shortest duration, 10 s; index 179 is 1800 s.
                    interval.durationSec = (val + 1) * 10;
                }


                //====== Pace Min /Max

                SwipeSelectButton ssb = (SwipeSelectButton) minPaceFields.elementAt(row);
                int valmin = ssb.getSelectedIndex();
                // Index 85 stores 8.5; the index is the list position, so values are tenths of a
                // speed unit.
                interval.minSpeed = valmin / 10.0;

                ssb = (SwipeSelectButton) maxPaceFields.elementAt(row);
                int valmax = ssb.getSelectedIndex();
                interval.maxSpeed = valmax / 10.0;


                //====== Heartrate Min Max
                SliderWidget sb = (SliderWidget) minHrFields.elementAt(row);
                // The cast truncates any fractional slider value, e.g. 142.7 stores 142.
                interval.minHeartRate = (int) sb.getValue();

                sb = (SliderWidget) maxHrFields.elementAt(row);
                interval.maxHeartRate = (int) sb.getValue();

                row++;
            }
        }

        // false only updates the intervals in memory; true also writes them to _current_.iml.
        if (commitToFile) {
            document.save("_current_.iml");
        }

    }


    /**
     * Dispatches by identity for the fixed buttons and by id prefix for per-row widgets; only the
     * row prefixes need the null check on the id.
     */
    @Override
    public final void onComponent(Component w) {

        String wst = w.getId();

        if (w == valueField) {
            SessionController.getInstance().getTracker().setIntervalTrainingEnabled(valueField.isChecked());
        }

        else if (wst != null && wst.startsWith("del_")) {
            // Commits first so edits in other rows survive the rebuild.
            commitValues(true);

            int toDelete = Integer.parseInt(wst.substring("del_".length()));
            // Passes the row number as parsed from the id, which starts at 1.
            document.removeInterval(toDelete);

            // Restart
            ActionDispatcher.getInstance().show(new IntervalTrainingDialog(), true);
        }

        else if (wst != null && wst.startsWith("lod_")) {

            // Saves current edits before leaving for the chosen file.
            commitValues(true);

            String fileName = wst.substring("lod_".length());
            
            // load the interval
            ActionDispatcher.getInstance().show(new IntervalScreen(fileName), true);
        }
        
        // When max changes, keep it above min!
        else if (wst != null && wst.startsWith("max_")) {
            // Commits without saving so the comparison below sees the value just picked.
            commitValues(false);

            int toMax = Integer.parseInt(wst.substring("max_".length())) - 1;
            Interval interval = document.getInterval(toMax);

            // Keeps a 1.5 gap: min 8.0 and max 9.0 raise max to 9.5, and the list moves to index
            // 95.
            if (interval.maxSpeed < interval.minSpeed + 1.5) {
                interval.maxSpeed = interval.minSpeed + 1.5;

                SwipeSelectButton ssb = (SwipeSelectButton) maxPaceFields.elementAt(toMax);
                ssb.setSelectedIndex((int)(interval.maxSpeed*10));
            }
        }

        // When min changes, keep it below max!
        else if (wst != null && wst.startsWith("min_")) {
            commitValues(false);

            int toMin = Integer.parseInt(w.getId().substring("min_".length())) - 1;
            Interval interval = document.getInterval(toMin);

            if (interval.minSpeed > interval.maxSpeed - 1.5) {
                interval.minSpeed = interval.maxSpeed - 1.5;

                SwipeSelectButton ssb = (SwipeSelectButton) minPaceFields.elementAt(toMin);
                ssb.setSelectedIndex((int)(interval.minSpeed*10));
            }
        }


        // When max changes, keep it above min!
        else if (wst != null && wst.startsWith("maxHR_")) {
            commitValues(false);

            int toMax = Integer.parseInt(wst.substring("maxHR_".length())) - 1;
            Interval interval = document.getInterval(toMax);

            // Equal values count as a clash: min 150 and max 150 set max to 151.
            if (interval.maxHeartRate <= interval.minHeartRate) {
                interval.maxHeartRate = interval.minHeartRate + 1;

                SliderWidget sb = (SliderWidget) maxHrFields.elementAt(toMax);
                sb.setValue((float)interval.maxHeartRate);
            }
        }

        // When min changes, keep it below max!
        else if (wst != null && wst.startsWith("minHR_")) {
            commitValues(false);

            int toMin = Integer.parseInt(wst.substring("minHR_".length())) - 1;
            Interval interval = document.getInterval(toMin);

            // Here min is moved instead: max 150 and min 150 set min to 149.
            if (interval.maxHeartRate <= interval.minHeartRate) {
                interval.minHeartRate = interval.maxHeartRate - 1;

                SliderWidget sb = (SliderWidget) minHrFields.elementAt(toMin);
                sb.setValue((float)interval.minHeartRate);
            }
        }



        // Save ==================================================================
        else if (w == saveButton) {
            // Saves to _current_.iml first, then asks for a name under the id saveIntervals,
            // pre-filled with the document's title.
            commitValues(true);
            String q = "saveIntervals";

            String title = Translations.getLine(572);
            String name = document.getTitle();
            Translations.getLine(148);
            PromptDialogItem promt = new PromptDialogItem(q, title, name);
            
            ActionDispatcher.getInstance().show(promt, true);
        }

        else if (w == switchModeButton) {
            commitValues(true);

            // Mode is toggled only after committing, because commitValues reads the vectors of the
            // mode the widgets were built for.
            document.setDistanceMode(!document.isDistanceMode());

            // Restart
            ActionDispatcher.getInstance().show(new IntervalTrainingDialog(), true);
        }

        else if (w == addButton) {

            // Add an interval
            commitValues(true);
            // The new interval only gets widgets in the rebuilt dialog shown next.
            document.addDefaultInterval();

            // Restart
            ActionDispatcher.getInstance().show(new IntervalTrainingDialog(), true);
        }

        else if (w == resetButton) {


            String q = Translations.getLine(570);

            // Only shows a confirmation menu under the id resetIntervalTraining; no interval data
            // is changed on this path.
            MenuScreen ms = new MenuScreen(2,
                                           "resetIntervalTraining",
                                           q,
                                           Translations.getLine(571));

            ActionDispatcher.getInstance().show(ms, true);


        } else {

            // leftButton commits and saves before its default action; any other component not
            // matched above is ignored.
            if (w == leftButton) {
                commitValues(true);
                super.onComponent(w);
            }

            if (w == upButton || w == downButton) {
                super.onComponent(w);
            }
        }
    }


    //========================== KEY PRESS ============================

    @Override
    public final boolean onKeyPress(char c, int code, boolean isRepeat) {

        // The back key (code 4) fires leftButton's listener instead of the default handling, so
        // leaving by key takes the same commit path; without a leftButton it falls through to the
        // superclass.
        boolean backPressed = false;

        if (code == 4) { // back key
            if (leftButton != null) {
                leftButton.notifyListener();
                backPressed = true;
            }
        }

        if (!backPressed) {
            return super.onKeyPress(c, code, isRepeat);
        }

        return true;
    }

}

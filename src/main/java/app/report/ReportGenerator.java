/*
 * Builds localized report pages from recorded trainings: a per-sport summary, a listing grouped by
 * month, a listing grouped by week, a calorie report, a comparison of several trainings and a
 * detailed report for one training. Each public generate method resets cancelled and sets
 * reportName and reportTitle. It then assembles wiki-style markup, writes PNG attachments such as
 * skin icons, maps, charts and photos under <outputDir>/<reportName>-att through imagePath, and
 * returns what WikiCompiler.writePage returns. The reports built from several trainings return
 * null instead when cancel() has set the flag before one of their checkpoints. Progress
 * percentages go through reportProgress to the ProgressBar given to the constructor. exportZip
 * packs the page, stylesheet and attachments of the most recent report, so it depends on the names
 * left behind by an earlier generate call on the same instance.
 */
package app.report;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.media.h_2;
import android.support.v4.media.i_2;
import android.support.v4.media.l_2;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.AbstractCollection;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import app.core.ActionDispatcher;
import activity.ActivityList;
import app.zalreto.ReportFormat;
import app.bitmap.BitmapDrawer;
import app.license.DistanceFormat;
import app.session.SessionController;
import app.sport.MapPainter;
import app.tracking2.TrackColors;
import app.training2.Interval;
import app.training2.Record;
import app.training2.Split;
import app.training2.Track;
import app.training2.TrainingProfile;
import app.training2.TrainingStore;
import app.ui.widgets.ProgressBar;
import app.upload.ZipArchiver;
import app.util.FileUtils;
import app.util.AltitudeUnit;
import app.util.UnitFormat;
import chart.ChartRenderer;
import chart.SeriesPointBuilder;
import config.AppConfig;
import app.geo.GeoPoint;
import app.geo.GeoPoint2;
import geometry.Bounds;
import i18n.Translations;
import location.LocationProvider;
import skins.SkinBitmapCache;
import text.Joiner;
import app.text.Strings;
import wiki.WikiCompiler;

public final class ReportGenerator {
    /**
     * Lower sentinel bound. When a report's startDate equals it, the start and end rows are left
     * out of the header. The month and week listings also clone it as a marker meaning no group is
     * open yet.
     */
    public static final GregorianCalendar minDate = new GregorianCalendar(2007, 1, 1);
    /**
     * Upper sentinel bound. An endDate equal to it also suppresses the start and end rows in the
     * report headers.
     */
    public static final GregorianCalendar maxDate = new GregorianCalendar(2107, 1, 1);
    /**
     * Stylesheet file name inside outputDir. The constructor copies it there once, and exportZip
     * always adds it to the archive list.
     */
    private static final String PROTOTYPE_CSS = "rungps_v5.css";
    /**
     * Set by every generate method. It is used as the page name for writePage, as the prefix of
     * the attachment folder built by imagePath and saveBitmap, and by exportZip to find the files,
     * so it must be set before any attachment is written.
     */
    String reportName;
    /**
     * Base name of the exported zip file. exportZip strips several punctuation characters from it
     * before use.
     */
    String reportTitle;
    /**
     * Cooperative cancel flag: generators clear it on entry, cancel() sets it, and the
     * multi-training generators test it between stages and return null when it is set.
     */
    boolean cancelled = false;
    /**
     * Stroke paint used to draw the frame rectangle around every map and chart. The constructor
     * gives it its colour and STROKE style.
     */
    Paint paint = new Paint();
    /**
     * Receiver of progress percentages. It may be null, in which case reportProgress does nothing.
     */
    ProgressBar progressListener;
    /**
     * Absolute path of the reports folder; all pages, the stylesheet and the attachment folders
     * live below it.
     */
    String outputDir;
    /**
     * Turns the wiki text into the final page; it is created once per generator for outputDir.
     */
    WikiCompiler htmlWriter;
    /**
     * Ten colours cycled by index modulo the array length for comparison tracks and their legend
     * boxes. For example, the twelfth training (index 11) reuses the colour at index 1.
     */
    int[] seriesColors = {Color.rgb(255, 140, 0), Color.rgb(34, 139, 34), Color.rgb(32, 178, 170), Color.rgb(238, 130, 238), -65536, -16776961, Color.rgb(205, 133, 63), Color.rgb(189, 183, 107), Color.rgb(95, 158, 160), Color.rgb(255, 182, 193)};

    /**
     * Prepares the output folder and the shared drawing state; every report written by this
     * instance lands under the folder created here.
     */
    public ReportGenerator(ProgressBar listener) {
        this.progressListener = listener;
        SessionController sess = SessionController.getInstance();
        // Builds <baseDir><separator>reports from the session's base directory.
        String fullRoot = AltitudeUnit.appendCharAndString(new StringBuilder().append(sess.getBaseDir()), File.separatorChar, "reports");
        // mkdirs also creates missing parents, and has no effect when the folder already exists.
        new File(fullRoot).mkdirs();
        this.outputDir = fullRoot;
        // Full path of the stylesheet inside the reports folder; it is checked and, if absent,
        // written from the skin resources.
        String css = AltitudeUnit.appendCharAndString(new StringBuilder().append(this.outputDir), File.separatorChar, "rungps_v5.css");
        this.htmlWriter = new WikiCompiler(this.outputDir);
        // The resource is copied only when the file is missing, so an existing stylesheet in the
        // folder is kept as it is.
        if (!DistanceFormat.fileExists(css)) {
            SkinBitmapCache.getInstance().copyRawResourceToFile(css);
        }
        // The frame paint is set up once here and shared by renderDiagram and every chart and map
        // drawn later.
        this.paint.setColor(-16777216);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    // Attachments are stored as <outputDir>/<parent>-att/<name>-dir/1<extension of name>.
    final String imagePath(String parent, String name) {
        // Worked example: imagePath("TrainingReport", "map.png") yields
        // <outputDir>/TrainingReport-att/map.png-dir/1.png, so each attachment gets its own folder
        // and the stored file is always named 1 plus the extension.
        StringBuilder fullPath = new StringBuilder().append(this.outputDir).append(File.separatorChar).append(parent).append("-att")
                .append(File.separatorChar).append(name).append("-dir").append(File.separatorChar).append("1");
        // 46 is the code of '.', so the extension starts at the last dot. A name without a dot
        // gives a bare file named 1, and "a.b.png" keeps only ".png".
        int extIndex = name.lastIndexOf(46);
        return fullPath.append(extIndex < 0 ? "" : name.substring(extIndex)).toString();
    }

    // Copies a skin image into the report attachments; returns whether it was written.
    final boolean saveBitmap(String name) {
        // Stays false unless the skin image exists and the PNG write completes without throwing;
        // callers add the image reference to the text only on true.
        boolean status = false;
        // The skin image name "sp_run" is stored as the attachment "sp_run.png", which matches the
        // [sp_run.png] reference that callers put into the page text.
        String path = Strings.concat(name, ".png");
        String out = imagePath(this.reportName, path);
        // The attachment folder is created even when no skin image is found, so an empty folder
        // can remain.
        new File(out).getParentFile().mkdirs();
        SkinBitmapCache ca = SkinBitmapCache.getInstance();
        BitmapDrawer d = ca.getSkinImage(name);
        // A missing skin image returns false without writing, and the caller then shows text only.
        if (d != null) {
            try {
                FileOutputStream fos = new FileOutputStream(out);
                d.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                status = true;
            } catch (Exception err) {
                Log.e(AppConfig.appName, "copy image", err);
            }
        }
        return status;
    }

    /**
     * Groups the trainings loaded for the date range by sport, then writes an overall table with
     * one row per sport plus a totals row, followed by a table per sport listing its trainings
     * with a totals row. Returns the writePage result, or null when cancelled at a checkpoint.
     */
    public final String generateSportsReport(Calendar startDate, Calendar endDate) {
        this.reportName = "SportsReport";
        this.cancelled = false;
        ActivityList al = SessionController.getInstance().getSensorHub();
        String userName = SessionController.getInstance().getRecorder().userName;
        // The page title line combines the user's name with a localized heading.
        StringBuilder wikiText = new StringBuilder(TrackColors.appendColorName(307, Joiner.join("!!!", userName, "'s "), "\n"));
        this.reportTitle = this.reportName;
        wikiText.append(i_2.a("|__").append(Translations.getLine(223)).append("__|").append(userName).append("\n").toString());
        // The period rows appear only when both bounds are given and neither equals its sentinel,
        // so an open-ended range shows no dates.
        if (startDate != null && endDate != null && !startDate.equals(minDate) && !endDate.equals(maxDate)) {
            wikiText.append(i_2.a("|__").append(Translations.getLine(99)).append("__|")
                    .append(UnitFormat.formatDate(startDate.getTimeInMillis())).append("\n").toString());
            wikiText.append("|__" + Translations.getLine(272) + "__|" + UnitFormat.formatDate(endDate.getTimeInMillis()) + "\n");
        }
        wikiText.append("\n");
        HashMap<String, SportSummary> sportsMap = new HashMap<>();
        // Progress runs 10, 40, 60, 80 and 100 across the stages of this method.
        reportProgress(10);
        // Loading can take the longest, so the cancel flag is checked right after it.
        Vector<TrainingProfile> tl = TrainingStore.loadTrainings(startDate, endDate);
        if (this.cancelled) {
            return null;
        }
        reportProgress(40);
        // Accumulates one SportSummary per distinct sport string, creating it on first sight, so
        // the map holds exactly one entry per sport present in the range.
        for (TrainingProfile tp : tl) {
            SportSummary sumSport;
            if (sportsMap.containsKey(tp.sport)) {
                sumSport = sportsMap.get(tp.sport);
            } else {
                sumSport = new SportSummary();
                sportsMap.put(tp.sport, sumSport);
            }
            sumSport.count++;
            // Distance in metres is the recorded distance plus the manually entered distance.
            sumSport.distance += tp.storedDistance + tp.manualDistance;
            // Seconds come from stored milliseconds divided by 1000 with integer division, plus
            // manual seconds. For example, 61,999 ms and 30 manual seconds give 61 + 30 = 91.
            sumSport.seconds += (int) ((tp.storedDurationMillis / 1000) + tp.manualDurationSec);
            sumSport.calories += tp.calories;
            // The training is kept in its sport's list for the per-sport detail tables further
            // down.
            sumSport.profiles.add(tp);
        }
        reportProgress(60);
        if (this.cancelled) {
            return null;
        }
        wikiText.append(i_2.a("!").append(Translations.getLine(308)).append("\n").toString());
        // Header rows for the overview table; the second row carries the units under the matching
        // columns.
        wikiText.append("||" + Translations.getLine(125) + "||" + Translations.getLine(22) + "||" + Translations.getLine(103) + "||" + Translations.getLine(196) + "\n");
        wikiText.append("|| ||" + UnitFormat.distanceUnitLabel() + "|| ||kcal\n");
        int totalSeconds = 0;
        double totalMeters = 0.0d;
        double totalCalories = 0.0d;
        // Rows follow HashMap iteration order, not any sorting by sport or total.
        for (String sport : sportsMap.keySet()) {
            if (this.cancelled) {
                return null;
            }
            SportSummary s = sportsMap.get(sport);
            wikiText.append("|");
            // The sport icon is embedded only if it could be written; otherwise only the
            // translated name and count are shown.
            if (saveBitmap("sp_" + sport)) {
                wikiText.append("[sp_" + sport + ".png] ");
            }
            wikiText.append(al.translate(sport) + " (" + s.count + ")");
            // Metres are divided by 1000 before formatting, so 12,345 m is passed as 12.345.
            wikiText.append("|" + UnitFormat.formatDistanceTwoDecimals(s.distance / 1000.0d));
            wikiText.append("|" + UnitFormat.formatDuration(s.seconds * 1000L));
            // The stored calorie value is divided by 1000 and truncated for the kcal column. For
            // example, 523,900 is shown as 523.
            wikiText.append("|" + ((int) (s.calories / 1000.0d)));
            wikiText.append("\n");
            totalMeters += s.distance;
            totalSeconds += s.seconds;
            totalCalories += s.calories;
        }
        // The totals row wraps each cell in double underscores, as the label cells elsewhere in
        // the page do.
        wikiText.append(i_2.a("|__").append(Translations.getLine(311)).append("__").toString());
        wikiText.append("|__" + UnitFormat.formatDistanceTwoDecimals(totalMeters / 1000.0d) + "__");
        wikiText.append("|__" + UnitFormat.formatDuration(totalSeconds * 1000L) + "__");
        wikiText.append("|__" + ((int) (totalCalories / 1000.0d)) + "__");
        wikiText.append("\n");
        reportProgress(80);
        if (this.cancelled) {
            return null;
        }
        // Second pass over the same map writes one detail section per sport, each headed by its
        // icon (when available) and quoted name.
        for (String sport2 : sportsMap.keySet()) {
            if (this.cancelled) {
                return null;
            }
            SportSummary s2 = sportsMap.get(sport2);
            wikiText.append(i_2.a("!").append(Translations.getLine(309)).append(" ").toString());
            if (saveBitmap("sp_" + sport2)) {
                wikiText.append("[sp_" + sport2 + ".png] ");
            }
            wikiText.append(i_2.a("\"").append(al.translate(sport2)).append("\"\n").toString());
            wikiText.append("||" + Translations.getLine(310) + "||" + Translations.getLine(106) + "||" + Translations.getLine(22) + "||" + Translations.getLine(103) + "||" + Translations.getLine(127) + "||" + Translations.getLine(196) + "\n");
            wikiText.append("|| || ||" + UnitFormat.distanceUnitLabel() + "|| ||" + UnitFormat.speedUnitLabel() + "||kcal\n");
            // The profiles collected in the first pass are read back as a Vector of
            // TrainingProfile.
            for (TrainingProfile p : (Vector<TrainingProfile>) s2.profiles) {
                Calendar gc = new GregorianCalendar();
                gc.setTimeInMillis(p.startTime);
                // %1$ta prints the abbreviated weekday name of the training start, placed before
                // the formatted date and time.
                wikiText.append("|" + String.format("%1$ta ", gc) + UnitFormat.formatDateTime(p.startTime, false));
                String n = p.getName2();
                // A training without a name gets the localized default name.
                if (n == null || n.length() == 0) {
                    n = Translations.getLine(74);
                }
                wikiText.append("|" + n);
                double distance = p.storedDistance + p.manualDistance;
                wikiText.append(i_2.a("|").append(UnitFormat.formatDistanceTwoDecimals(distance / 1000.0d)).toString());
                int sec = (int) ((p.storedDurationMillis / 1000) + p.manualDurationSec);
                wikiText.append(i_2.a("|").append(UnitFormat.formatDuration(sec * 1000L)).toString());
                // Metres per second times 3.6 gives km/h. For example, 10,000 m in 3,000 s gives
                // 12.0. A zero duration yields 0 rather than a division by zero.
                double dAvSpeed = sec == 0 ? 0.0d : (distance * 3.6d) / sec;
                wikiText.append(i_2.a("|").append(UnitFormat.formatDistance(dAvSpeed)).toString());
                wikiText.append("|" + ((int) (p.calories / 1000.0d)) + "\n");
            }
            // The per-sport totals row reuses the sums built in the first pass, so it matches the
            // overview row for the same sport.
            wikiText.append(i_2.a("|__").append(Translations.getLine(311)).append("__| ").toString());
            double sportMeters = s2.distance;
            wikiText.append(i_2.a("|__").append(UnitFormat.formatDistanceTwoDecimals(sportMeters / 1000.0d)).append("__").toString());
            int sportSeconds = s2.seconds;
            wikiText.append(i_2.a("|__").append(UnitFormat.formatDuration(sportSeconds * 1000L)).append("__").toString());
            // Same speed formula as the rows above, applied to the sport's summed metres and
            // seconds.
            double dAvSpeed2 = sportSeconds == 0 ? 0.0d : (sportMeters * 3.6d) / sportSeconds;
            wikiText.append(i_2.a("|__").append(UnitFormat.formatDistance(dAvSpeed2)).append("__").toString());
            wikiText.append("|__" + ((int) (s2.calories / 1000.0d)) + "__\n");
        }
        if (this.cancelled) {
            return null;
        }
        // Every report closes with the same footer: a line of two backslashes, the optional logo
        // and a localized credit line.
        wikiText.append("\n\\\\\n");
        if (saveBitmap("logo")) {
            wikiText.append("[logo.png]\n");
        }
        // The credit line has $v replaced by the version prefix and build count, and $d by today's
        // date.
        wikiText.append(String.valueOf(Translations.getLine(306).replace("$v", SessionController.VERSION_PREFIX + " build " + SessionController.count).replace("$d", UnitFormat.formatDate(Calendar.getInstance().getTimeInMillis()))) + "\n");
        // The finished wiki text goes to writePage under the report name, and its return value is
        // passed straight to the caller.
        String html = this.htmlWriter.writePage(this.reportName, wikiText.toString());
        reportProgress(100);
        return html;
    }

    private int chartWidth(boolean large) {
        // Pixel width used for charts and for the square map bitmaps: 800 when a large report is
        // requested, 350 otherwise.
        return large ? 800 : 350;
    }

    /**
     * Draws training p onto mapBmp through painter, adds the optional overlay, frames the image
     * and saves it as the attachment name under parent. mapBmp is not erased in this method, and
     * callers pass the same bitmap for several images.
     */
    final void renderDiagram(String name, int width, String parent, TrainingProfile p, Bitmap mapBmp, Canvas c, MapPainter painter, Vector images) {
        double density = ActionDispatcher.density;
        // The global density is forced to 1.0 while the map is drawn, and the saved value is put
        // back after the overlay.
        ActionDispatcher.density = 1.0d;
        painter.loadProfile(p, null);
        SessionController ctrl = SessionController.getInstance();
        // painter.draw renders onto a fresh Canvas over mapBmp, using the session's store, cache
        // and scheduler.
        painter.draw(p, ctrl.getStore(), ctrl.getCache(), ctrl.getScheduler(), new Canvas(mapBmp));
        if (images != null) {
            // The overlay is drawn on c. The training report passes a canvas that wraps the same
            // mapBmp, so the overlay ends up in the saved image.
            painter.drawOverlay(c, images, 0, LocationProvider.getPoint(false));
        }
        ActionDispatcher.density = density;
        // Frame drawn with the shared stroke paint at width by width.
        c.drawRect(Bounds.of(0, 0, width, width), this.paint);
        String path = imagePath(parent, name);
        new File(path).getParentFile().mkdirs();
        // Write errors are ignored silently; the caller still adds the image reference to the page
        // text.
        try {
            FileOutputStream fos = new FileOutputStream(path);
            mapBmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Appends one summary row for the lap to text and a full labelled detail block to details. The
     * training report joins the two builders, so all rows come before all detail blocks.
     */
    final void appendLap(int number, TrainingProfile tp, Split lap, StringBuilder text, StringBuilder details) {
        // Lap start is measured from the first start of the training timer.
        long elapsed = lap.lapStartTime - tp.getTimer().getFirstStart();
        // A lap that starts before the timer's first start is shown at 0 instead of a negative
        // time.
        if (elapsed < 0) {
            elapsed = 0;
        }
        // elapsed is converted to whole seconds for formatSeconds. For example, 65,400 ms becomes
        // 65.
        text.append("|" + number + "|" + UnitFormat.formatSeconds((int) (elapsed / 1000)) + "|" + UnitFormat.formatDistanceTwoDecimals(lap.distance / 1000.0d) + "|" + UnitFormat.formatDistance(lap.movingAverageSpeed()) + "\n");
        details.append("!" + Translations.getLine(61) + " " + number + "\n");
        StringBuilder append = new StringBuilder().append("|__");
        // The labelled rows use the same "|__label__|value" layout as the rows built directly with
        // Translations.getLine.
        ReportFormat.appendLocalized(22, append, "__|");
        details.append(append.append(UnitFormat.formatDistanceTwoDecimals(lap.distance / 1000.0d)).append(" ").append(UnitFormat.distanceUnitLabel()).append("\n").toString());
        StringBuilder append2 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(249, append2, "__|");
        details.append(append2.append(UnitFormat.formatDistanceTwoDecimals(lap.elapsed / 1000.0d)).append(" ").append(UnitFormat.distanceUnitLabel()).append("\n").toString());
        details.append("|__" + Translations.getLine(250) + "__|" + UnitFormat.formatDuration(elapsed) + "\n");
        StringBuilder append3 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(103, append3, "__|");
        details.append(append3.append(UnitFormat.formatDuration(lap.durationSeconds)).append("\n").toString());
        StringBuilder append4 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(233, append4, "__|");
        details.append(append4.append(UnitFormat.formatElevation(lap.minAltitude)).append(" ").append(UnitFormat.elevationUnitLabel()).append("\n").toString());
        StringBuilder append5 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(234, append5, "__|");
        details.append(append5.append(UnitFormat.formatElevation(lap.maxAltitude)).append(" ").append(UnitFormat.elevationUnitLabel()).append("\n").toString());
        StringBuilder append6 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(235, append6, "__|");
        details.append(append6.append(UnitFormat.formatElevation(lap.centerX)).append(" ").append(UnitFormat.elevationUnitLabel()).append("\n").toString());
        StringBuilder append7 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(236, append7, "__|");
        details.append(append7.append(UnitFormat.formatElevation(lap.centerY)).append(" ").append(UnitFormat.elevationUnitLabel()).append("\n").toString());
        StringBuilder append8 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(229, append8, "__|");
        details.append(append8.append(UnitFormat.formatDistance(lap.startOffset)).append(" ").append(UnitFormat.speedUnitLabel()).append("\n").toString());
        details.append("|__" + Translations.getLine(230) + "__|" + UnitFormat.formatDistance(lap.movingAverageSpeed()) + " " + UnitFormat.speedUnitLabel() + "\n");
        details.append("|__" + Translations.getLine(231) + "__|" + UnitFormat.formatDistance(lap.averageSpeed()) + " " + UnitFormat.speedUnitLabel() + "\n");
        StringBuilder append9 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(645, append9, "__|");
        append9.append((int) lap.powerSum).append(" ");
        int unitMode = UnitFormat.distanceMode;
        details.append(append9.append("bpm").append("\n").toString());
        StringBuilder append10 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(648, append10, "__|");
        // The sentinel values mean no value here: cadence and steps use Integer.MAX_VALUE, heart
        // rate and calories use Integer.MIN_VALUE, and each is shown as "--".
        details.append(append10.append(lap.cadence != Integer.MAX_VALUE ? Integer.valueOf(lap.cadence) : "--").append(" ").append("bpm").append("\n").toString());
        StringBuilder append11 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(649, append11, "__|");
        details.append(append11.append(lap.heartRate != Integer.MIN_VALUE ? Integer.valueOf(lap.heartRate) : "--").append(" ").append("bpm").append("\n").toString());
        StringBuilder append12 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(653, append12, "__|");
        details.append(append12.append((int) lap.energy).append("\n").toString());
        StringBuilder append13 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(678, append13, "__|");
        details.append(append13.append(lap.steps != Integer.MAX_VALUE ? Integer.valueOf(lap.steps) : "--").append("\n").toString());
        StringBuilder append14 = new StringBuilder().append("|__");
        ReportFormat.appendLocalized(679, append14, "__|");
        details.append(append14.append(lap.calories != Integer.MIN_VALUE ? Integer.valueOf(lap.calories) : "--").append("\n").toString());
    }

    // Training name followed by its number in the comparison list.
    final String trainingLabel(TrainingProfile p, HashMap<String, Integer> refs) {
        String n = p.getName2();
        // refs maps the training folder to its 1-based position in the comparison list. For
        // example, "Evening run" in third place becomes "Evening run (3)". A folder missing from
        // refs would print "null" in the parentheses.
        return l_2.a(n == null || n.length() == 0 ? Translations.getLine(74) : n, " (").append(refs.get(p.getTrainingDir())).append(")").toString();
    }

    /**
     * Compares the trainings in ComparisonList: a numbered overview table, one map with every
     * route in its own colour and a numbered legend, then four tables of the same trainings ranked
     * by comparators on average speed, active speed, distance and duration. Returns the writePage
     * result or null when cancelled.
     */
    public final String generateTrainingComparison(boolean large) {
        this.reportName = "TrainingComparison";
        this.reportTitle = "TrainingComparison";
        this.cancelled = false;
        int width = chartWidth(large);
        // The comparison set comes from the static ComparisonList, not from a parameter.
        AbstractCollection<TrainingProfile> list = ComparisonList.getItems();
        StringBuilder text = new StringBuilder(TrackColors.appendColorName(343, i_2.a("!!!"), "\n"));
        reportProgress(20);
        text.append(i_2.a("||#||").append(Translations.getLine(106)).append("||").append(Translations.getLine(224))
                .append("||").append(Translations.getLine(125)).append("\n").toString());
        ActivityList activityList = SessionController.getInstance().getSensorHub();
        int index = 0;
        // The numbering here and the numbers stored in refs come from two passes over the same
        // list in the same order, so each training keeps one number everywhere.
        for (TrainingProfile p : list) {
            index++;
            text.append("|" + index);
            String n = p.getName2();
            if (n == null || n.length() == 0) {
                n = Translations.getLine(74);
            }
            text.append("|" + n);
            Calendar dt = new GregorianCalendar();
            dt.setTimeInMillis(p.startTime);
            text.append("|" + UnitFormat.formatDateTime(dt.getTimeInMillis(), true));
            // The sport cell shows the icon when it can be written and the translated sport name
            // otherwise.
            if (saveBitmap("sp_" + p.sport)) {
                text.append(i_2.a("|[sp_").append(p.sport).append(".png]").toString());
            } else {
                text.append(i_2.a("|").append(activityList.translate(p.sport)).toString());
            }
            text.append("\n");
        }
        reportProgress(10);
        Vector<TrainingProfile> tl = new Vector<>();
        HashMap<String, Integer> refs = new HashMap<>();
        int index2 = 0;
        for (TrainingProfile p2 : list) {
            index2++;
            // Progress runs from 10 up to 40. With 3 trainings it reports 20, 30 and 40. An empty
            // list skips the loop, so nothing is divided by zero here.
            reportProgress(((index2 * 30) / list.size()) + 10);
            if (this.cancelled) {
                return null;
            }
            // Entries are loaded only when none are present, under the profile's monitor, so
            // another thread using the same lock does not load them twice.
            synchronized (p2) {
                if (p2.getEntries().size() == 0) {
                    p2.loadEntries();
                }
            }
            tl.add(p2);
            // Keyed by training folder; trainingLabel uses this map to print the original number
            // in the ranked tables.
            refs.put(p2.getTrainingDir(), Integer.valueOf(index2));
        }
        reportProgress(40);
        if (this.cancelled) {
            return null;
        }
        String mapReportName = this.reportName;
        // The bounds start at the extreme double values, so the first training sets them. The
        // result is the union of every route's box. With an empty list the extremes are left in
        // place.
        double maxX = -1.7976931348623157E308d;
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -1.7976931348623157E308d;
        for (TrainingProfile p3 : tl) {
            if (p3.routeMinX < minX) {
                minX = p3.routeMinX;
            }
            if (p3.routeMinY < minY) {
                minY = p3.routeMinY;
            }
            if (p3.routeMaxX > maxX) {
                maxX = p3.routeMaxX;
            }
            if (p3.routeMaxY > maxY) {
                maxY = p3.routeMaxY;
            }
        }
        // A blank profile carries only the combined bounds and is loaded into the painter, so the
        // map view covers all routes at once.
        TrainingProfile ti = new TrainingProfile();
        ti.routeMinX = minX;
        ti.routeMinY = minY;
        ti.routeMaxX = maxX;
        ti.routeMaxY = maxY;
        Bitmap mapBmp = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565);
        mapBmp.eraseColor(-1);
        // The density is saved, forced to 1.0 for the track drawing, and restored after the loop.
        double zoom = ActionDispatcher.density;
        ActionDispatcher.density = 1.0d;
        MapPainter painter = new MapPainter();
        painter.drawTrack = true;
        painter.showGrid = true;
        painter.drawElevation = false;
        painter.drawSpeed = false;
        painter.showWaypoints = true;
        painter.setTrackVisible(false);
        painter.drawLabels = true;
        painter.showCompass = true;
        painter.drawStartEnd = false;
        painter.showLaps = false;
        painter.drawBorder = false;
        // The painter is set to the bitmap size so the map fills the square image.
        painter.setScale(1);
        painter.setWidth(width);
        painter.setHeight(width);
        SessionController ctrl = SessionController.getInstance();
        painter.loadProfile(ti, null);
        int i = 0;
        // Each route is drawn with its colour from seriesColors at stroke width 2.5.
        for (TrainingProfile p4 : tl) {
            // Progress runs from 40 toward 70 in proportion to the routes drawn.
            reportProgress(((i * 30) / tl.size()) + 40);
            Paint p = new Paint();
            p.setColor(this.seriesColors[i % this.seriesColors.length]);
            p.setStrokeWidth(2.5f);
            painter.setPaint(p);
            painter.renderTrack(p4, ctrl.getStore(), ctrl.getCache(), ctrl.getScheduler(), new Canvas(mapBmp), LocationProvider.getPoint(true));
            // Labels, compass and grid are switched off after the first route, so they are drawn
            // once and not repeated over each track.
            if (i == 0) {
                painter.drawLabels = false;
                painter.showCompass = false;
                painter.showGrid = false;
                painter.drawStartEnd = false;
            }
            i++;
        }
        ActionDispatcher.density = zoom;
        Canvas c2 = new Canvas(mapBmp);
        Paint p2 = new Paint();
        p2.setStyle(Paint.Style.FILL);
        p2.setColor(-16777216);
        p2.setTextSize(8.0f);
        // The legend starts at (5,5) and places boxes 15 px apart. A row wraps once x reaches
        // width, which gives 23 boxes per row at 350 px and 53 at 800 px. Rows are 14 px apart.
        int index4 = 0;
        int x = 5;
        int y = 5;
        final int insets = 5;
        // legend: one numbered colour box per training
        for (TrainingProfile p5 : tl) {
            p2.setColor(this.seriesColors[index4 % this.seriesColors.length]);
            c2.drawRect(Bounds.of(x - 2, y + 1, 13, 12), p2);
            index4++;
            p2.setColor(-16777216);
            // index4 is incremented before the text is drawn, so the legend shows 1-based numbers
            // that match the overview table.
            c2.drawText("" + index4, (float) x, p2.getTextSize() + y, p2);
            x += 15;
            if (x >= width) {
                y += 14;
                x = insets;
            }
        }
        p2.setColor(-16777216);
        // The frame uses width-1, so its right and bottom edges fall on the last pixel column and
        // row.
        c2.drawRect(Bounds.of(0, 0, width - 1, width - 1), this.paint);
        String path = imagePath(mapReportName, "map.png");
        new File(path).getParentFile().mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(path);
            mapBmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.close();
        } catch (Exception e) {
        }
        // The map section references the file name passed to imagePath above.
        text.append(i_2.a("!").append(Translations.getLine(237)).append("\n[").append("map.png").append("]\n").toString());
        reportProgress(70);
        if (this.cancelled) {
            return null;
        }
        text.append(i_2.a("!").append(Translations.getLine(230)).append("\n").toString());
        text.append("||" + Translations.getLine(106) + "||" + Translations.getLine(230) + "\n");
        // Each ranking sorts the same tl vector in place. Labels come from refs, so re-sorting
        // never changes the numbers shown.
        Collections.sort(tl, new SpeedComparator());
        for (TrainingProfile p6 : tl) {
            text.append(i_2.a("|").append(trainingLabel(p6, refs)).toString());
            text.append("|" + UnitFormat.formatDistance(p6.avgSpeedTotal) + UnitFormat.speedUnitLabel() + "\n");
        }
        reportProgress(75);
        if (this.cancelled) {
            return null;
        }
        text.append(i_2.a("!").append(Translations.getLine(231)).append("\n").toString());
        text.append("||" + Translations.getLine(106) + "||" + Translations.getLine(231) + "\n");
        Collections.sort(tl, new ActiveSpeedComparator());
        for (TrainingProfile p7 : tl) {
            text.append(i_2.a("|").append(trainingLabel(p7, refs)).toString());
            text.append("|" + UnitFormat.formatDistance(p7.avgSpeedActive) + UnitFormat.speedUnitLabel() + "\n");
        }
        reportProgress(80);
        if (this.cancelled) {
            return null;
        }
        text.append(i_2.a("!").append(Translations.getLine(22)).append("\n").toString());
        text.append("||" + Translations.getLine(106) + "||" + Translations.getLine(22) + "\n");
        Collections.sort(tl, new DistanceComparator());
        for (TrainingProfile p8 : tl) {
            text.append(i_2.a("|").append(trainingLabel(p8, refs)).toString());
            // Distance here is the profile's distance field plus the manual distance, divided by
            // 1000 before formatting.
            text.append("|" + UnitFormat.formatDistanceTwoDecimals((p8.distance + p8.manualDistance) / 1000.0d) + UnitFormat.distanceUnitLabel() + "\n");
        }
        reportProgress(85);
        if (this.cancelled) {
            return null;
        }
        text.append(i_2.a("!").append(Translations.getLine(103)).append("\n").toString());
        text.append("||" + Translations.getLine(106) + "||" + Translations.getLine(103) + "\n");
        Collections.sort(tl, new DurationComparator());
        for (TrainingProfile p9 : tl) {
            text.append(i_2.a("|").append(trainingLabel(p9, refs)).toString());
            // Duration is the timer's elapsed milliseconds plus the manual seconds converted to
            // milliseconds.
            long sp = p9.getTimer().getElapsedMillis();
            long duration = p9.manualDurationSec * 1000L + sp;
            text.append(i_2.a("|").append(UnitFormat.formatDuration(duration)).append("\n").toString());
        }
        if (this.cancelled) {
            return null;
        }
        text.append("\n\\\\\n");
        if (saveBitmap("logo")) {
            text.append("[logo.png]\n");
        }
        text.append(String.valueOf(Translations.getLine(306).replace("$v", SessionController.VERSION_PREFIX + " build " + SessionController.count).replace("$d", UnitFormat.formatDate(Calendar.getInstance().getTimeInMillis()))) + "\n");
        String html = this.htmlWriter.writePage(this.reportName, text.toString());
        reportProgress(100);
        return html;
    }

    /**
     * Builds the full report for a single training as one long string. It has a header, then
     * sections for speed, two-minute splits, altitude, map, laps, pauses, heart rate, cadence,
     * temperature, a diagram shown only for stationary trainings, and photos, each with a
     * placeholder when there is no data. One chart bitmap is reused for every diagram and saved
     * right after it is drawn, so each save must come before the next draw. Unlike the other
     * generators, this method has no cancel checkpoints.
     */
    public final String generateTrainingReport(TrainingProfile p, boolean large) {
        this.reportName = "TrainingReport";
        this.cancelled = false;
        int width = chartWidth(large);
        String h = TrackColors.appendColorName(222, i_2.a("!!!"), "\n");
        reportProgress(5);
        // Entries are loaded only when absent, under the profile's monitor, as in the comparison
        // report.
        synchronized (p) {
            if (p.getEntries().size() == 0) {
                p.loadEntries();
            }
        }
        Calendar dt = new GregorianCalendar();
        dt.setTimeInMillis(p.startTime);
        ChartRenderer diag = new ChartRenderer();
        SeriesPointBuilder builder = new SeriesPointBuilder(p);
        // The shared chart bitmap is width by 140 px; every diagram in this method repaints and
        // saves it in turn.
        Bitmap chartBmp = Bitmap.createBitmap(width, 140, Bitmap.Config.RGB_565);
        Canvas c_diag = new Canvas(chartBmp);
        reportProgress(10);
        // The map bitmap and its canvas are reused by the map, laps, pauses and photos images
        // through renderDiagram.
        Bitmap mapBmp = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565);
        mapBmp.eraseColor(-1);
        double zoom = ActionDispatcher.density;
        // The density is switched to 1.0 only around the painter setup and restored at once;
        // renderDiagram switches it again while drawing.
        ActionDispatcher.density = 1.0d;
        MapPainter painter = new MapPainter();
        painter.setTrackVisible(false);
        painter.drawTrack = true;
        painter.showGrid = true;
        painter.showCompass = true;
        painter.showLaps = false;
        painter.drawElevation = false;
        painter.drawSpeed = true;
        painter.showWaypoints = true;
        painter.drawLabels = true;
        painter.drawBorder = false;
        painter.setScale(1);
        painter.setWidth(width);
        painter.setHeight(width);
        LocationProvider.getPoint(true);
        Canvas mapCanvas = new Canvas(mapBmp);
        ActionDispatcher.density = zoom;
        reportProgress(15);
        // The report title, used later as the zip name, is "TA-" plus the training name, or a
        // localized default when the name is empty.
        this.reportTitle = i_2.a("TA-")
                .append(p.getName2() != null && p.getName2().length() != 0 ? p.getName2() : Translations.getLine(219)).toString();
        String h1 = TrackColors.appendColorName(125,
                l_2.a(h_2.c(l_2.a(l_2.a(l_2.a(h, "|__").append(Translations.getLine(106)).append("__|").append(p.getName2())
                        .append("\n").toString(), "|__").append(Translations.getLine(224)).append("__|")
                        .append(UnitFormat.formatDateTime(dt.getTimeInMillis(), false)).append("\n").toString(), "|__")
                        .append(Translations.getLine(223)).append("__|"), SessionController.getInstance().getRecorder().userName, "\n"), "|__"),
                "__|");
        // The sport icon is placed before the translated sport name only when saveBitmap wrote it.
        String sportHeader = saveBitmap(i_2.a("sp_").append(p.sport).toString())
                ? h_2.c(l_2.a(h1, "[sp_"), p.sport, ".png]") : h1;
        ActivityList activityList = SessionController.getInstance().getSensorHub();
        StringBuilder sb = l_2.a(i_2.a(sportHeader).append(activityList.translate(p.sport)).append("\n").toString(), "|__");
        ReportFormat.appendLocalized(126, sb, "__|");
        String h2 = h_2.c(sb, p.description, "\n");
        // d is the total distance (recorded plus manual metres) divided by 1000.
        double d = (p.manualDistance + p.distance) / 1000.0d;
        String h3 = l_2.a(h2, "|__").append(Translations.getLine(22)).append("__|").append(UnitFormat.formatDistanceTwoDecimals(d))
                .append(" ").append(UnitFormat.distanceUnitLabel()).append("\n").toString();
        long elapsedMillis = p.getTimer().getElapsedMillis();
        // Duration in milliseconds is the manual seconds times 1000 plus the timer's elapsed time.
        long duration = p.manualDurationSec * 1000L + elapsedMillis;
        StringBuilder sb2 = l_2.a(l_2.a(h3, "|__").append(Translations.getLine(225)).append("__|").append(UnitFormat.formatDuration(duration))
                .append("\n").toString(), "|__");
        ReportFormat.appendLocalized(226, sb2, "__|");
        String h4 = i_2.a(TrackColors.appendColorName(196,
                l_2.a(sb2.append(UnitFormat.formatDuration(p.activeTimeTicks)).append("\n").toString(), "!!"), "\n"))
                .append(Translations.getLine(196)).append(" ").append((int) (p.computeCalories() / 1000.0d)).append(" ")
                .append(Translations.getLine(228)).append("\n").toString();
        reportProgress(20);
        String h5 = TrackColors.appendColorName(63, l_2.a(h4, "!!"), "\n");
        // Despite its name, this value holds whole seconds, because duration is divided by 1000 as
        // a long. Dividing by 3600 then gives hours. For example, 5.0 and 1,800,000 ms give 1800
        // s, 0.5 h and a speed of 10.0.
        double hours = duration / 1000L;
        double speed = hours == 0.0d ? 0.0d : d / (hours / 60.0d / 60.0d);
        StringBuilder sb3 = new StringBuilder();
        sb3.append(h5);
        String speedText;
        // A zero speed, from no duration or no distance, replaces the speed rows and diagram with
        // the localized placeholder. The splits section uses the same test.
        if (speed == 0.0d) {
            speedText = sb3.append("''").append(Translations.getLine(238)).append("''\n").toString();
        } else {
            StringBuilder sb4 = l_2.a(l_2.a(sb3.append("|__").append(Translations.getLine(229)).append("__|")
                    .append(UnitFormat.formatDistance(p.maxSpeed)).append(" ").append(UnitFormat.speedUnitLabel()).append("\n").toString(), "|__")
                    .append(Translations.getLine(230)).append("__|").append(UnitFormat.formatDistance(speed)).append(" ").append(UnitFormat.speedUnitLabel())
                    .append("\n").toString(), "|__");
            ReportFormat.appendLocalized(231, sb4, "__|");
            speedText = sb4.append(UnitFormat.formatDistance(p.avgSpeedActive)).append(" ").append(UnitFormat.speedUnitLabel()).append("\n").toString();
            reportProgress(25);
            // The speed chart is drawn only when the training has a start entry.
            if (p.getStartEntry() != null) {
                Vector diagramData = builder.buildPoints(2, 1, 0, Integer.MAX_VALUE, false);
                c_diag.drawColor(-1);
                // The builder's min, max, start and end values are read right after buildPoints,
                // as in every later diagram section.
                int maxSpeed = builder.getMaxValue();
                int minSpeed = builder.getMinValue();
                int minTime = builder.getStartTime();
                int maxTime = builder.getEndTime();
                String caption = Translations.getLine(63) + " " + UnitFormat.speedUnitLabel();
                diag.setSeries(1);
                diag.setAxis(0, 0, builder.getInterval());
                diag.draw(c_diag, minTime, maxTime, minSpeed, maxSpeed, 0, diagramData, null, caption, width, 140, 8, 2, "0.0", 10);
                // The chart is framed and written to speedDiagram.png before the bitmap is reused
                // for the altitude chart.
                c_diag.drawRect(Bounds.of(0, 0, width, 140), this.paint);
                String path = imagePath(this.reportName, "speedDiagram.png");
                new File(path).getParentFile().mkdirs();
                try {
                    FileOutputStream fos = new FileOutputStream(path);
                    chartBmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
                    fos.close();
                } catch (Exception e) {
                }
                speedText = Strings.concat(speedText, "[speedDiagram.png]\n");
            }
        }
        reportProgress(30);
        String h6 = TrackColors.appendColorName(232, l_2.a(speedText, "!"), "\n");
        StringBuilder sb5 = new StringBuilder();
        sb5.append(h6);
        String splitsText;
        if (speed == 0.0d) {
            splitsText = sb5.append("''").append(Translations.getLine(238)).append("''\n").toString();
        } else {
            splitsText = sb5.append("||").append(Translations.getLine(86)).append("||").append(Translations.getLine(22)).append("||")
                    .append(Translations.getLine(63)).append("||").append(Translations.getLine(25)).append("||").append(Translations.getLine(641))
                    .append("||").append(Translations.getLine(652)).append("\n").toString();
            if (p.getStartEntry() != null) {
                // one summary row per two minutes of recording
                Vector<Record> entries = p.getEntries();
                int speedCount = 0;
                int n = 0;
                int pauseCount = 0;
                int minutes = 0;
                double heartRateSum = 0.0d;
                double speedSum = 0.0d;
                double altitudeSum = 0.0d;
                double cadenceSum = 0.0d;
                // A row is written each time a record's lastSaved reaches the next two-minute
                // mark, and once more at the last record. The crossing record is added only after
                // the row is written, so it counts toward the next row. For example, records at 30
                // s, 90 s and 125 s write the 0:00 row at 125 s, and the 125 s values then start
                // the 2:00 row.
                long interval = 120000L;
                for (Record r : entries) {
                    n++;
                    boolean isLastRecord = n == entries.size();
                    // The mark moves by 120,000 ms per row, whatever the gap. After a jump from
                    // 125 s to 400 s, the row written at 400 s sets the mark to 360 s, so the next
                    // record writes another row at once, with its sums still at zero.
                    if (r.lastSaved >= interval || isLastRecord) {
                        // Speed and altitude are averaged only over type 2 records. The division
                        // is skipped for an empty bucket, so the row shows 0 and not NaN.
                        if (speedCount > 0) {
                            double count = speedCount;
                            speedSum /= count;
                            altitudeSum /= count;
                        }
                        // Heart rate and the cadence column are averaged over type 2 and type 12
                        // records together, because both kinds add to those two sums.
                        if (speedCount > 0 || pauseCount > 0) {
                            double count = speedCount + pauseCount;
                            heartRateSum /= count;
                            cadenceSum /= count;
                        }
                        StringBuilder row = l_2.a(l_2.a(l_2.a(l_2.a(l_2.a(splitsText, "|")
                                .append(UnitFormat.formatDuration(minutes * 60 * 1000L)).toString(), "|")
                                .append(UnitFormat.formatDistanceTwoDecimals(r.energy / 1000.0d)).append(" ").append(UnitFormat.distanceUnitLabel()).toString(), "|")
                                .append(UnitFormat.formatDistance(speedSum)).append(" ").append(UnitFormat.speedUnitLabel()).toString(), "|")
                                .append(UnitFormat.formatElevation(altitudeSum)).append(" ").append(UnitFormat.elevationUnitLabel()).toString(), "|")
                                .append((int) heartRateSum).append(" ");
                        int unitMode = UnitFormat.distanceMode;
                        splitsText = Strings.concat(l_2.a(row.append("bpm").toString(), "|").append((int) cadenceSum).toString(), "\n");
                        // The time column counts in steps of two minutes. All sums and counts are
                        // cleared for the next bucket.
                        minutes += 2;
                        interval += 120000L;
                        speedCount = 0;
                        pauseCount = 0;
                        heartRateSum = 0.0d;
                        speedSum = 0.0d;
                        altitudeSum = 0.0d;
                        cadenceSum = 0.0d;
                    }
                    // Only record types 2 and 12 add to the sums; any other type only advances the
                    // position and the last-record test.
                    int type = r.recordType;
                    if (type == 2) {
                        speedSum += r.weight;
                        altitudeSum += r.position.altitude;
                        heartRateSum += r.calories;
                        // powerTenths is divided by 10 before it is added.
                        cadenceSum = r.powerTenths / 10.0d + cadenceSum;
                        speedCount++;
                    }
                    if (type == 12) {
                        heartRateSum += r.calories;
                        cadenceSum = r.powerTenths / 10.0d + cadenceSum;
                        pauseCount++;
                    }
                }
            }
        }
        reportProgress(35);
        String h7 = TrackColors.appendColorName(25, l_2.a(splitsText, "!!"), "\n");
        double altitude = p.maxAltitude;
        String altitudeText;
        // The altitude section needs maxAltitude within -1000 to 15000 inclusive; any value
        // outside that range shows the placeholder instead.
        if (!(altitude < -1000.0d) && !(altitude > 15000.0d)) {
            StringBuilder sb6 = l_2.a(h7, "|__");
            ReportFormat.appendLocalized(233, sb6, "__|");
            StringBuilder sb7 = l_2.a(sb6.append(UnitFormat.formatElevation(p.minAltitude)).append(" ").append(UnitFormat.elevationUnitLabel())
                    .append("\n").toString(), "|__");
            ReportFormat.appendLocalized(234, sb7, "__|");
            altitudeText = l_2.a(l_2.a(sb7.append(UnitFormat.formatElevation(p.maxAltitude)).append(" ").append(UnitFormat.elevationUnitLabel())
                    .append("\n").toString(), "|__").append(Translations.getLine(235)).append("__|")
                    .append(UnitFormat.formatElevation(p.getAscentDescent().ascent)).append(" ").append(UnitFormat.elevationUnitLabel())
                    .append("\n").toString(), "|__").append(Translations.getLine(236)).append("__|")
                    .append(UnitFormat.formatElevation(p.getAscentDescent().descent)).append(" ").append(UnitFormat.elevationUnitLabel())
                    .append("\n").toString();
            if (p.getStartEntry() != null) {
                Vector diagramData2 = builder.buildPoints(1, 2, 0, Integer.MAX_VALUE, false);
                c_diag.drawColor(-1);
                int maxAltitude = builder.getMaxValue();
                int minAltitude = builder.getMinValue();
                int minTime2 = builder.getStartTime();
                int maxTime2 = builder.getEndTime();
                String caption2 = Translations.getLine(25) + " " + UnitFormat.elevationUnitLabel();
                // The series number given to setSeries matches the first argument used for
                // buildPoints in this section.
                diag.setSeries(2);
                diag.setAxis(Integer.MIN_VALUE, Integer.MIN_VALUE, builder.getInterval());
                diag.draw(c_diag, minTime2, maxTime2, minAltitude, maxAltitude, 0, diagramData2, null, caption2, width, 140, 8, 1, "0", 1);
                // This frame uses width-1 by 139, while the other charts use width by 140.
                c_diag.drawRect(Bounds.of(0, 0, width - 1, 139), this.paint);
                String path2 = imagePath(this.reportName, "altitudeDiagram.png");
                new File(path2).getParentFile().mkdirs();
                try {
                    FileOutputStream fos2 = new FileOutputStream(path2);
                    chartBmp.compress(Bitmap.CompressFormat.PNG, 80, fos2);
                    fos2.close();
                } catch (Exception e2) {
                }
                altitudeText = i_2.a(altitudeText).append("[altitudeDiagram.png]\n").toString();
            }
        } else {
            altitudeText = l_2.a(h7, "''").append(Translations.getLine(238)).append("''\n").toString();
        }
        reportProgress(40);
        String h8 = TrackColors.appendColorName(237, l_2.a(altitudeText, "!!"), "\n");
        String mapText;
        // The route map is rendered only when the training has a start entry; otherwise the
        // placeholder is shown.
        if (p.getStartEntry() != null) {
            renderDiagram("map.png", width, this.reportName, p, mapBmp, mapCanvas, painter, null);
            mapText = i_2.a(h8).append("[map.png]\n").toString();
        } else {
            mapText = l_2.a(h8, "''").append(Translations.getLine(238)).append("''\n").toString();
        }
        reportProgress(50);
        String h9 = TrackColors.appendColorName(58, l_2.a(mapText, "!!"), "\n");
        String lapsText;
        // Laps need both a start entry and at least one stored snapshot.
        if (p.getStartEntry() != null && p.getSnapshots().size() != 0) {
            StringBuilder text3 = new StringBuilder();
            StringBuilder details = new StringBuilder();
            text3.append(i_2.a("!").append(Translations.getLine(240)).append("\n").toString());
            // The painter settings changed here are not reset afterwards, so they carry over into
            // later map images unless changed again.
            painter.drawLabels = false;
            painter.showWaypoints = true;
            painter.showGrid = false;
            painter.showCompass = false;
            renderDiagram("laps.png", width, this.reportName, p, mapBmp, mapCanvas, painter, null);
            text3.append("[laps.png]\n");
            text3.append("||" + Translations.getLine(61) + "||" + Translations.getLine(239) + "||" + Translations.getLine(22) + "||" + Translations.getLine(127) + "\n");
            text3.append("|| ||" + Translations.getLine(241) + "||" + UnitFormat.distanceUnitLabel() + "||" + UnitFormat.speedUnitLabel() + "\n");
            reportProgress(60);
            int n2 = 0;
            Vector<Split> laps = p.getSnapshots();
            for (Split lap : laps) {
                n2++;
                appendLap(n2, p, lap, text3, details);
                // Progress runs from 60 toward 70 as the laps are appended.
                reportProgress(((n2 * 10) / p.getSnapshots().size()) + 60);
            }
            // After the stored laps, one more lap built from p.newSnapshot() is appended and
            // numbered one past the last stored lap.
            appendLap(n2 + 1, p, p.newSnapshot(), text3, details);
            // All lap summary rows, with the laps image, come first, followed by every lap's
            // detail block.
            lapsText = i_2.a(i_2.a(h9).append(text3.toString()).toString()).append(details.toString()).toString();
        } else {
            lapsText = l_2.a(h9, "''").append(Translations.getLine(238)).append("''\n").toString();
        }
        reportProgress(70);
        String pausesText = TrackColors.appendColorName(56, l_2.a(lapsText, "!!"), "\n");
        Vector<Interval> pauses = p.getPauses();
        // With no pauses the placeholder is shown. With pauses but no start entry, the section
        // keeps only its heading, with no image or table.
        if (pauses.size() == 0) {
            pausesText = TrackColors.appendColorName(238, l_2.a(pausesText, "''"), "''\n");
        } else if (p.getStartEntry() != null) {
            StringBuilder text4 = new StringBuilder();
            painter.drawLabels = false;
            painter.showWaypoints = false;
            painter.showGrid = true;
            painter.showCompass = false;
            // The pauses are copied into a new vector used as the overlay for the pauses image.
            Vector<Interval> pauseOverlay = new Vector<>();
            for (Interval ri : pauses) {
                pauseOverlay.add(ri);
            }
            renderDiagram("pauses.png", width, this.reportName, p, mapBmp, mapCanvas, painter, pauseOverlay);
            text4.append("[pauses.png]\n");
            text4.append("|| ||" + Translations.getLine(239) + "||" + Translations.getLine(103) + "||" + Translations.getLine(22) + "\n");
            text4.append("|| ||" + Translations.getLine(241) + "|| ||" + UnitFormat.distanceUnitLabel() + "\n");
            reportProgress(75);
            long pauseTotal = 0;
            int n3 = 0;
            for (Interval interval2 : pauses) {
                n3++;
                // Each pause row shows its start relative to the training start, its duration, and
                // its ratio field divided by 1000 in the distance column.
                text4.append("|" + n3 + "|" + UnitFormat.formatDuration(interval2.startTime - p.startTime) + "|" + UnitFormat.formatDuration(interval2.getDuration()) + "|" + UnitFormat.formatDistanceTwoDecimals(interval2.ratio / 1000.0d) + "\n");
                pauseTotal += interval2.getDuration();
            }
            // A final row holds the summed duration of all pauses.
            pausesText = pausesText + text4.append(i_2.a("| |__Total__|").append(UnitFormat.formatDuration(pauseTotal)).append("|\n").toString()).toString();
        }
        String h10 = TrackColors.appendColorName(641, l_2.a(pausesText, "!!"), "\n");
        StringBuilder sb8 = i_2.a(h10);
        String heartRateText;
        // An average heart rate of exactly 0 counts as no data and shows the placeholder. A
        // non-zero value draws the chart whether or not a start entry exists.
        if (p.avgHeartRate == 0.0d) {
            heartRateText = sb8.append("''").append(Translations.getLine(238)).append("''\n").toString();
        } else {
            StringBuilder sb9 = sb8.append("|__").append(Translations.getLine(645)).append("__|").append((int) p.avgHeartRate).append(" ");
            int unitMode = UnitFormat.distanceMode;
            StringBuilder sb10 = l_2.a(h_2.c(sb9, "bpm", "\n"), "|__");
            ReportFormat.appendLocalized(648, sb10, "__|");
            StringBuilder sb11 = l_2.a(sb10.append(p.minHeartRate).append(" ").append("bpm").append("\n").toString(), "|__");
            ReportFormat.appendLocalized(649, sb11, "__|");
            String header6 = sb11.append(p.maxHeartRate).append(" ").append("bpm").append("\n").toString();
            Vector diagramData3 = builder.buildPoints(2, 3, 0, Integer.MAX_VALUE, false);
            c_diag.drawColor(-1);
            int maxHeartrate = builder.getMaxValue();
            int minHeartrate = builder.getMinValue();
            int minTime3 = builder.getStartTime();
            int maxTime3 = builder.getEndTime();
            String caption3 = Translations.getLine(641) + " bpm";
            diag.setSeries(3);
            diag.setAxis(Integer.MIN_VALUE, Integer.MIN_VALUE, builder.getInterval());
            diag.draw(c_diag, minTime3, maxTime3, minHeartrate, maxHeartrate, 0, diagramData3, null, caption3, width, 140, 8, 2, "0", 1);
            // Written to heartRateDiagram.png before the bitmap is repainted for the cadence
            // chart.
            c_diag.drawRect(Bounds.of(0, 0, width, 140), this.paint);
            String path3 = imagePath(this.reportName, "heartRateDiagram.png");
            new File(path3).getParentFile().mkdirs();
            try {
                FileOutputStream fos3 = new FileOutputStream(path3);
                chartBmp.compress(Bitmap.CompressFormat.PNG, 80, fos3);
                fos3.close();
            } catch (Exception e3) {
            }
            heartRateText = Strings.concat(header6, "[heartRateDiagram.png]\n");
        }
        String h11 = TrackColors.appendColorName(652, l_2.a(heartRateText, "!!"), "\n");
        String cadenceText;
        // As with heart rate, an average of exactly 0 selects the placeholder.
        if (p.avgCadence == 0.0d) {
            cadenceText = TrackColors.appendColorName(238, l_2.a(h11, "''"), "''\n");
        } else {
            StringBuilder sb12 = l_2.a(h11, "|__");
            ReportFormat.appendLocalized(653, sb12, "__|");
            StringBuilder sb13 = l_2.a(sb12.append((int) p.avgCadence).append("\n").toString(), "|__");
            ReportFormat.appendLocalized(678, sb13, "__|");
            StringBuilder sb14 = l_2.a(sb13.append(p.maxRawSpeed).append("\n").toString(), "|__");
            ReportFormat.appendLocalized(679, sb14, "__|");
            String header7 = sb14.append(p.minRawSpeed).append("\n").toString();
            Vector diagramData4 = builder.buildPoints(2, 5, 0, Integer.MAX_VALUE, false);
            c_diag.drawColor(-1);
            int maxRawSpeed = builder.getMaxValue();
            int minRawSpeed = builder.getMinValue();
            int minTime4 = builder.getStartTime();
            int maxTime4 = builder.getEndTime();
            String caption4 = Translations.getLine(652);
            diag.setSeries(5);
            diag.setAxis(Integer.MIN_VALUE, Integer.MIN_VALUE, builder.getInterval());
            diag.draw(c_diag, minTime4, maxTime4, minRawSpeed, maxRawSpeed, 0, diagramData4, null, caption4, width, 140, 8, 2, "0.0", 10);
            c_diag.drawRect(Bounds.of(0, 0, width, 140), this.paint);
            // The cadence chart is saved under its own attachment name before the temperature
            // chart overwrites the bitmap.
            String path4 = imagePath(this.reportName, "cadenceDiagram.png");
            new File(path4).getParentFile().mkdirs();
            try {
                FileOutputStream fos4 = new FileOutputStream(path4);
                chartBmp.compress(Bitmap.CompressFormat.PNG, 80, fos4);
                fos4.close();
            } catch (Exception e4) {
            }
            cadenceText = Strings.concat(header7, "[cadenceDiagram.png]\n");
        }
        String h12 = TrackColors.appendColorName(642, l_2.a(cadenceText, "!!"), "\n");
        StringBuilder sb15 = i_2.a(h12);
        String temperatureText;
        // An average temperature of exactly 0 shows the placeholder, so a real 0.0 average is also
        // treated as no data.
        if (p.avgTemperature == 0.0d) {
            temperatureText = sb15.append("''").append(Translations.getLine(238)).append("''\n").toString();
        } else {
            // Temperatures are printed with one decimal through String.format, which uses the
            // default locale's decimal separator.
            StringBuilder sb16 = sb15.append("|__").append(Translations.getLine(663)).append("__|")
                    .append(String.format("%.1f", Double.valueOf(p.avgTemperature))).append(" ");
            int unitMode = UnitFormat.distanceMode;
            StringBuilder sb17 = l_2.a(h_2.c(sb16, "\u00b0C", "\n"), "|__");
            ReportFormat.appendLocalized(664, sb17, "__|");
            StringBuilder sb18 = l_2.a(sb17.append(String.format("%.1f", Double.valueOf(p.minTemperature))).append(" ")
                    .append("\u00b0C").append("\n").toString(), "|__");
            ReportFormat.appendLocalized(665, sb18, "__|");
            String header8 = sb18.append(String.format("%.1f", Double.valueOf(p.maxTemperature))).append(" ").append("\u00b0C")
                    .append("\n").toString();
            Vector diagramData5 = builder.buildPoints(2, 6, 0, Integer.MAX_VALUE, false);
            c_diag.drawColor(-1);
            int maxTemperature = builder.getMaxValue();
            int minTemperature = builder.getMinValue();
            int minTime5 = builder.getStartTime();
            int maxTime5 = builder.getEndTime();
            String caption5 = Translations.getLine(642) + " \u00b0C";
            diag.setSeries(6);
            diag.setAxis(Integer.MIN_VALUE, Integer.MIN_VALUE, builder.getInterval());
            diag.draw(c_diag, minTime5, maxTime5, minTemperature, maxTemperature, 0, diagramData5, null, caption5, width, 140, 8, 2, "0.0", 10);
            c_diag.drawRect(Bounds.of(0, 0, width, 140), this.paint);
            String path5 = imagePath(this.reportName, "temperatureDiagram.png");
            new File(path5).getParentFile().mkdirs();
            try {
                FileOutputStream fos5 = new FileOutputStream(path5);
                chartBmp.compress(Bitmap.CompressFormat.PNG, 80, fos5);
                fos5.close();
            } catch (Exception e5) {
            }
            temperatureText = Strings.concat(header8, "[temperatureDiagram.png]\n");
        }
        String header9 = TrackColors.appendColorName(386, l_2.a(temperatureText, "!!"), "\n");
        String dopText;
        // This diagram is drawn only when isStationary() returns true; otherwise the placeholder
        // is shown.
        if (!p.isStationary()) {
            dopText = l_2.a(header9, "''").append(Translations.getLine(238)).append("''\n").toString();
        } else {
            Vector diagramData6 = builder.buildPoints(2, 4, 0, Integer.MAX_VALUE, false);
            c_diag.drawColor(-1);
            int maxDop = builder.getMaxValue();
            int minDop = builder.getMinValue();
            int minTime6 = builder.getStartTime();
            int maxTime6 = builder.getEndTime();
            String caption6 = Translations.getLine(386);
            diag.setSeries(4);
            diag.setAxis(Integer.MIN_VALUE, Integer.MIN_VALUE, builder.getInterval());
            diag.draw(c_diag, minTime6, maxTime6, minDop, maxDop, 0, diagramData6, null, caption6, width, 140, 8, 2, "0.0", 10);
            c_diag.drawRect(Bounds.of(0, 0, width, 140), this.paint);
            String path6 = imagePath(this.reportName, "dopDiagram.png");
            new File(path6).getParentFile().mkdirs();
            try {
                FileOutputStream fos6 = new FileOutputStream(path6);
                chartBmp.compress(Bitmap.CompressFormat.PNG, 80, fos6);
                fos6.close();
            } catch (Exception e6) {
            }
            dopText = i_2.a(header9).append("[dopDiagram.png]\n").toString();
        }
        reportProgress(80);
        String header10 = TrackColors.appendColorName(243, l_2.a(dopText, "!!"), "\n");
        String dir = p.getTrainingDir();
        // File.list returns null when the training folder is missing or is not a directory, so the
        // null check leads to the no-images branch.
        String[] files = new File(dir).list();
        Vector<String> images = new Vector<>();
        if (files != null) {
            for (String fnm : files) {
                // Only names ending in lower-case ".jpg" or ".png" are taken; other files and
                // other cases are ignored.
                if (fnm.endsWith(".jpg") || fnm.endsWith(".png")) {
                    images.add(fnm);
                }
            }
        }
        String imagesText;
        if (images.size() == 0) {
            // With no photos, the section shows a placeholder and no overlay map is rendered.
            imagesText = TrackColors.appendColorName(244, l_2.a(header10, "''"), "''\n");
        } else {
            imagesText = Strings.concat(TrackColors.appendColorName(240, l_2.a(header10, "!"), "\n"), "[trainingImages.png]\n");
            Vector<Track> imageOverlay = new Vector<>();
            Vector<GeoPoint> points = p.getRoutePoints();
            int n4 = 1;
            // Each photo is numbered from 1, copied into the report attachments and described with
            // its name, size in KB and modification time.
            for (String fnm : images) {
                File ph = new File(dir, fnm);
                String fnm2 = ph.getName();
                // The file's modification time serves as the photo time used to find the matching
                // route record.
                long t = ph.lastModified();
                String header13 = l_2.a(imagesText, "!").append(Translations.getLine(245)).append(" ").append(n4).append(" '")
                        .append(fnm2).append("'\n").toString();
                String to = imagePath(this.reportName, fnm2);
                new File(to).getParentFile().mkdirs();
                try {
                    // A failed copy adds an error line with the exception message and the loop
                    // continues with the same photo's details.
                    FileUtils.copyFile(ph.getPath(), to);
                } catch (Exception ex) {
                    header13 = l_2.a(header13, "\n\n").append(Translations.getLine(80)).append(": ").append(ex.getMessage())
                            .append("\n\n").toString();
                }
                imagesText = l_2.a(l_2.a(l_2.a(header13 + "[" + fnm2 + "]\n", "|__").append(Translations.getLine(246)).append("__|")
                        .append(fnm2).append("\n").toString(), "|__").append(Translations.getLine(247)).append("__|")
                        .append((int) (ph.length() / 1024L)).append(" KB\n").toString(), "|__").append(Translations.getLine(86))
                        .append("__|").append(UnitFormat.formatDateTime(t, true)).append("\n").toString();
                // first recorded point at or after the photo time, else the last one
                Record prev = null;
                int pos;
                // pos counts records in p.getRouteEntries() up to the chosen one, and the same index
                // is then used in the route points. The lock is held only while walking the
                // snapshots. If there are no snapshots, prev stays null and the photo gets no
                // position rows and no map marker.
                synchronized (p.getRouteEntries()) {
                    Iterator<Record> it = p.getRouteEntries().iterator();
                    pos = 0;
                    while (it.hasNext()) {
                        prev = it.next();
                        if (prev.timestamp >= t) {
                            break;
                        }
                        pos++;
                    }
                }
                // Position rows and a map marker are added only when a route record was found.
                if (prev != null) {
                    StringBuilder sb19 = l_2.a(imagesText, "|__");
                    ReportFormat.appendLocalized(248, sb19, "__|");
                    StringBuilder sb20 = l_2.a(sb19.append(UnitFormat.formatDuration(prev.timestamp - p.startTime)).append("\n").toString(),
                            "|__");
                    ReportFormat.appendLocalized(22, sb20, "__|");
                    StringBuilder sb21 = l_2.a(sb20.append(UnitFormat.formatDistanceTwoDecimals(prev.power / 1000.0d)).append(" ")
                            .append(UnitFormat.distanceUnitLabel()).append("\n").toString(), "|__");
                    ReportFormat.appendLocalized(392, sb21, "__|");
                    StringBuilder sb22 = l_2.a(sb21.append(UnitFormat.formatLatitude(prev.position.latitude)).append("\n").toString(), "|__");
                    ReportFormat.appendLocalized(393, sb22, "__|");
                    StringBuilder sb23 = l_2.a(sb22.append(UnitFormat.formatLongitude(prev.position.longitude)).append("\n").toString(), "|__");
                    ReportFormat.appendLocalized(25, sb23, "__|");
                    imagesText = sb23.append(UnitFormat.formatElevation(prev.position.altitude)).append(" ").append(UnitFormat.elevationUnitLabel())
                            .append("\n").toString();
                    // One overlay item is built per located photo and drawn on the photos map
                    // after the loop.
                    Track ov = new Track();
                    ov.totalDistance = prev.heartRate;
                    synchronized (points) {
                        // pos is clamped to the last route point. The code then steps back over at
                        // most two points whose x is Double.MAX_VALUE, never below index 0.
                        if (pos >= points.size()) {
                            pos = points.size() - 1;
                        }
                        GeoPoint point = points.elementAt(pos);
                        if (point.x == Double.MAX_VALUE && pos > 0) {
                            pos--;
                            point = points.elementAt(pos);
                        }
                        if (point.x == Double.MAX_VALUE && pos > 0) {
                            pos--;
                            point = points.elementAt(pos);
                        }
                        ov.restore(new GeoPoint2(), point, LocationProvider.getPoint(false));
                        imageOverlay.add(ov);
                    }
                }
                n4++;
            }
            // The photos map uses whatever painter settings the laps or pauses sections left in
            // place.
            renderDiagram("trainingImages.png", width, this.reportName, p, mapBmp, mapCanvas, painter, imageOverlay);
        }
        String header17 = Strings.concat(imagesText, "\n\\\\\n");
        // The logo is added only if it could be written, followed by the same credit line as the
        // other reports.
        String header19 = i_2.a(saveBitmap("logo") ? Strings.concat(header17, "[logo.png]\n") : header17)
                .append(Translations.getLine(306).replace("$v", SessionController.VERSION_PREFIX + " build " + SessionController.count)
                .replace("$d", UnitFormat.formatDate(Calendar.getInstance().getTimeInMillis()))).append("\n").toString();
        String html = this.htmlWriter.writePage(this.reportName, header19);
        reportProgress(100);
        return html;
    }

    // One apple icon per whole unit of n.
    final String miniAppleIcons(double n) {
        String s = "";
        // The cast truncates toward zero, so 2.9 gives two icons, and any value below 1 gives an
        // empty string.
        for (int i = 0; i < ((int) n); i++) {
            s = Strings.concat(s, "[miniApple.png]");
        }
        return s;
    }

    /**
     * Lists every training in the range with its calories and icons, plus month and week tables.
     * The header is written before the totals are known, so it carries the placeholders
     * $totalCalories, $monthReport and $weekReport, which are replaced in the finished page at the
     * end.
     */
    public final String generateCaloriesReport(Calendar startDate, Calendar endDate) {
        this.reportName = "CaloriesReport";
        this.cancelled = false;
        String userName = SessionController.getInstance().getRecorder().userName;
        StringBuilder header = new StringBuilder(TrackColors.appendColorName(275, Joiner.join("!!!", userName, "'s "), "\n"));
        this.reportTitle = this.reportName;
        header.append(i_2.a("|__").append(Translations.getLine(223)).append("__|").append(userName).append("\n").toString());
        // Placeholder row: the final replace writes the truncated kcal total here.
        header.append("|__" + Translations.getLine(196) + "__|$totalCalories kcal\n");
        // The period rows follow the same sentinel rule as the other reports.
        if (startDate != null && endDate != null && !startDate.equals(minDate) && !endDate.equals(maxDate)) {
            header.append(i_2.a("|__").append(Translations.getLine(99)).append("__|")
                    .append(UnitFormat.formatDate(startDate.getTimeInMillis())).append("\n").toString());
            header.append("|__" + Translations.getLine(272) + "__|" + UnitFormat.formatDate(endDate.getTimeInMillis()) + "\n");
        }
        // The return value is ignored; the icon reference is written into the text whether or not
        // the file exists.
        saveBitmap("miniApple");
        header.append("\\\\\n");
        header.append("!!" + Translations.getLine(348) + "\n$monthReport\n\\\\\n");
        header.append("\\\\\n");
        header.append("!!" + Translations.getLine(350) + "\n$weekReport\n\\\\\n");
        header.append("!!" + Translations.getLine(349) + "\n");
        // Each icon in the per-training table stands for 500 kcal; the month table uses 3000 and
        // the week table 1000.
        header.append("\\\\\n||" + Translations.getLine(276) + "||" + Translations.getLine(196) + "\\\\(1 [miniApple.png] = 500 kcal)\n");
        reportProgress(10);
        Vector<TrainingProfile> tl = TrainingStore.loadTrainings(startDate, endDate);
        String monthd = null;
        if (this.cancelled) {
            return null;
        }
        reportProgress(30);
        String monthReport = i_2.a("||").append(Translations.getLine(101)).append("||").append(Translations.getLine(196))
                .append("\\\\(1 [miniApple.png] = 3000 kcal)\n").toString();
        String weekReport = i_2.a("||").append(Translations.getLine(315)).append("||").append(Translations.getLine(196))
                .append("\\\\(1 [miniApple.png] = 1000 kcal)\n").toString();
        ActivityList activityList = SessionController.getInstance().getSensorHub();
        int index = 0;
        double weekCalories = 0.0d;
        double monthCalories = 0.0d;
        double totalCalories = 0.0d;
        String weekd = null;
        for (TrainingProfile p : tl) {
            if (this.cancelled) {
                return null;
            }
            // Progress runs from 30 toward 100 as trainings are processed.
            reportProgress(((index * 70) / tl.size()) + 30);
            Calendar dt = new GregorianCalendar();
            dt.setTimeInMillis(p.startTime);
            double distance = p.storedDistance + p.manualDistance;
            header.append("|");
            if (saveBitmap("sp_" + p.sport)) {
                header.append(i_2.a("[sp_").append(p.sport).append(".png] ").toString());
            }
            header.append(activityList.translate(p.sport) + " " + UnitFormat.formatDistanceTwoDecimals(distance / 1000.0d) + " " + UnitFormat.distanceUnitLabel());
            header.append("\\\\" + UnitFormat.formatDateTime(dt.getTimeInMillis(), true));
            if (p.getName2() != null && p.getName2().length() > 0) {
                header.append(i_2.a("\\\\\"").append(p.getName2()).append("\"").toString());
            }
            double calories = p.calories;
            StringBuilder row = i_2.a("|");
            totalCalories += calories;
            // Stored calories are divided by 1000 for the kcal value and by 500,000 for the icon
            // count. For example, 1,250,000 shows 1250 kcal and two icons.
            header.append(row.append((int) (calories / 1000.0d)).append(" kcal\\\\").append(miniAppleIcons(calories / 500000.0d)).append("\n")
                    .toString());
            // The month label is the abbreviated month name and year. A change of label writes the
            // finished row for the previous month, so a month gets one row per run of consecutive
            // trainings in the loaded order.
            String month = String.format("%1$tb %1$tY", dt);
            if (monthd != null && !month.equals(monthd)) {
                // The month total is truncated to an int before the integer division by 1000.
                // Icons are one per 3,000,000 stored units, which is 3000 kcal.
                monthReport = h_2.c(new StringBuilder().append(monthReport).append("|").append(monthd).append("|").append(((int) monthCalories) / 1000)
                        .append(" kcal\\\\"), miniAppleIcons(monthCalories / 3000000.0d), "\n");
                monthCalories = 0.0d;
            }
            monthCalories += calories;
            // The week label is the year, a localized word and Calendar field 3, WEEK_OF_YEAR, of
            // the training start.
            String week = String.format("%tY ", dt) + Translations.getLine(315) + " " + dt.get(3);
            if (weekd != null && !week.equals(weekd)) {
                // The week row is written the same way, with one icon per 1,000,000 stored units,
                // which is 1000 kcal.
                weekReport = h_2.c(new StringBuilder().append(weekReport).append("|").append(weekd).append("|").append(((int) weekCalories) / 1000)
                        .append(" kcal\\\\"), miniAppleIcons(weekCalories / 1000000.0d), "\n");
                weekCalories = 0.0d;
            }
            weekCalories += calories;
            index++;
            weekd = week;
            monthd = month;
        }
        // The open month and week are written after the loop only when their sums are non-zero. An
        // empty range leaves both tables with just their header rows.
        if (monthCalories != 0.0d) {
            monthReport = h_2.c(new StringBuilder().append(monthReport).append("|").append(monthd).append("|").append(((int) monthCalories) / 1000)
                    .append(" kcal\\\\"), miniAppleIcons(monthCalories / 3000000.0d), "\n");
        }
        if (weekCalories != 0.0d) {
            weekReport = h_2.c(new StringBuilder().append(weekReport).append("|").append(weekd).append("|").append(((int) weekCalories) / 1000)
                    .append(" kcal\\\\"), miniAppleIcons(weekCalories / 1000000.0d), "\n");
        }
        header.append(i_2.a("||").append(Translations.getLine(277)).append("||")
                .append((int) (totalCalories / 1000.0d)).append(" kcal\n").toString());
        if (this.cancelled) {
            return null;
        }
        header.append("\n\\\\\n");
        if (saveBitmap("logo")) {
            header.append("[logo.png]\n");
        }
        // Here the credit line gets date and time rather than date only, and the three
        // placeholders are replaced in the finished page before it is written.
        String page = header.append(Translations.getLine(306).replace("$v", SessionController.VERSION_PREFIX + " build " + SessionController.count)
                .replace("$d", UnitFormat.formatDateTime(Calendar.getInstance().getTimeInMillis(), false)) + "\n").toString()
                .replace("$totalCalories", String.valueOf(((int) totalCalories) / 1000)).replace("$monthReport", monthReport)
                .replace("$weekReport", weekReport);
        String html = this.htmlWriter.writePage(this.reportName, page);
        reportProgress(100);
        return html;
    }

    /**
     * Sets the flag polled by the generators and replaces the listener with a new ProgressBar, so
     * later progress calls no longer reach the listener the constructor was given.
     */
    public final void cancel() {
        this.cancelled = true;
        this.progressListener = new ProgressBar();
    }

    final void reportProgress(int percent) {
        // The field is read once into a local variable, so the null check and the call use the
        // same object even if cancel() replaces the field in between.
        ProgressBar l = this.progressListener;
        if (l == null) {
            return;
        }
        l.setPercent(percent);
    }

    /**
     * Zips the most recent report: its page, the stylesheet, and every file two levels below
     * <reportName>-att. Without a prior generate call it returns "ERROR_data missing". Callers
     * tell failure from a path by the "ERROR_" prefix.
     */
    public final String exportZip() {
        if (this.reportName == null) {
            return "ERROR_data missing";
        }
        Vector<String> list = new Vector<>();
        // The page is assumed to be stored as <reportName>.html directly in outputDir.
        list.add(this.reportName + ".html");
        list.add(PROTOTYPE_CSS);
        String dir = this.outputDir + File.separatorChar + this.reportName + "-att";
        // The attachment folder exists only if at least one image was written for this report
        // name.
        if (DistanceFormat.fileExists(dir)) {
            for (File f : new File(dir).listFiles()) {
                if (f.isDirectory()) {
                    for (File f2 : f.listFiles()) {
                        if (f2.isFile()) {
                            // Entries are relative to outputDir. For example, the map of a
                            // training report is added as TrainingReport-att/map.png-dir/1.png.
                            list.add(f2.getParentFile().getParentFile().getName() + File.separatorChar + f2.getParentFile().getName() + File.separatorChar + f2.getName());
                        }
                    }
                }
            }
        }
        // strip characters that are not allowed in the archive file name
        this.reportTitle = this.reportTitle.replace("\\", "");
        this.reportTitle = this.reportTitle.replace("/", "");
        this.reportTitle = this.reportTitle.replace(":", "");
        this.reportTitle = this.reportTitle.replace("$", "");
        this.reportTitle = this.reportTitle.replace("(", "");
        this.reportTitle = this.reportTitle.replace(")", "");
        this.reportTitle = this.reportTitle.replace("[", "");
        this.reportTitle = this.reportTitle.replace("]", "");
        this.reportTitle = this.reportTitle.replace("{", "");
        this.reportTitle = this.reportTitle.replace("}", "");
        this.reportTitle = this.reportTitle.replace("=", "");
        // The zip goes to the session's exports folder under the cleaned title. For example,
        // "TA-Run (2)" becomes "TA-Run 2.zip".
        String zipg = SessionController.getInstance().getExportsDirectory() + File.separatorChar + this.reportTitle + ".zip";
        ZipArchiver u = new ZipArchiver(zipg);
        // On success the zip path is returned; otherwise "ERROR_" plus the archiver's error text.
        if (u.create(this.outputDir, list, true, new HashMap<>())) {
            return zipg;
        }
        return "ERROR_" + u.getError();
    }

    /**
     * Lists trainings grouped into one table per run of consecutive trainings with the same year
     * and month (Calendar fields 1 and 2, YEAR and MONTH), each table closed by a subtotal row.
     * Returns the writePage result or null when cancelled.
     */
    public final String generateMonthsReport(Calendar startDate, Calendar endDate) {
        this.reportName = "MonthsReport";
        this.cancelled = false;
        String userName = SessionController.getInstance().getRecorder().userName;
        StringBuilder wikiText = new StringBuilder(TrackColors.appendColorName(313, Joiner.join("!!!", userName, "'s "), "\n"));
        this.reportTitle = this.reportName;
        wikiText.append(i_2.a("|__").append(Translations.getLine(223)).append("__|").append(userName).append("\n").toString());
        if (startDate != null && endDate != null && !startDate.equals(minDate) && !endDate.equals(maxDate)) {
            wikiText.append(i_2.a("|__").append(Translations.getLine(99)).append("__|")
                    .append(UnitFormat.formatDate(startDate.getTimeInMillis())).append("\n").toString());
            wikiText.append("|__" + Translations.getLine(272) + "__|" + UnitFormat.formatDate(endDate.getTimeInMillis()) + "\n");
        }
        wikiText.append("\n");
        reportProgress(10);
        Vector<TrainingProfile> tl = TrainingStore.loadTrainings(startDate, endDate);
        if (this.cancelled) {
            return null;
        }
        reportProgress(40);
        // dt0 starts as a copy of the sentinel, meaning no month table is open; it later holds the
        // start of the first training in the open group.
        Calendar dt0 = (Calendar) minDate.clone();
        ActivityList activityList = SessionController.getInstance().getSensorHub();
        double month_meters = 0.0d;
        int month_sec = 0;
        double month_kcal = 0.0d;
        int index = 0;
        for (TrainingProfile p : tl) {
            Calendar dt = new GregorianCalendar();
            dt.setTimeInMillis(p.startTime);
            // A new table starts whenever year or month differs from the open group's, so unsorted
            // input can produce the same month more than once.
            if (dt0.get(1) != dt.get(1) || dt0.get(2) != dt.get(2)) {
                // The subtotal is written only when a table is open, which skips it before the
                // first training.
                if (!dt0.equals(minDate)) {
                    wikiText.append(i_2.a("|__").append(Translations.getLine(311)).append("__| | ").toString());
                    wikiText.append("|__" + UnitFormat.formatDistanceTwoDecimals(month_meters / 1000.0d) + "__");
                    wikiText.append("|__" + UnitFormat.formatDuration(month_sec * 1000L) + "__");
                    // Same km/h formula as the per-training rows, with 0 for a zero total
                    // duration.
                    double d = month_sec == 0 ? 0.0d : (month_meters * 3.6d) / month_sec;
                    wikiText.append(i_2.a("|__").append(UnitFormat.formatDistance(d)).append("__").toString());
                    wikiText.append("|__" + ((int) (month_kcal / 1000.0d)) + "__\n\\\\\n");
                    month_meters = 0.0d;
                    month_sec = 0;
                    month_kcal = 0.0d;
                }
                // The table heading is the abbreviated month name and the year of the training
                // that opened it.
                wikiText.append(i_2.a("\n\n!!").append(String.format("%1$tb %1$tY", dt)).append("\n").toString());
                wikiText.append("||" + Translations.getLine(310) + "||" + Translations.getLine(125) + "||" + Translations.getLine(106) + "||" + Translations.getLine(22) + "||" + Translations.getLine(103) + "||" + Translations.getLine(127) + "||" + Translations.getLine(196) + "\n");
                wikiText.append("|| || || ||" + UnitFormat.distanceUnitLabel() + "|| ||" + UnitFormat.speedUnitLabel() + "||kcal\n");
                dt0 = dt;
            }
            // The row date shows the abbreviated weekday, the day of the month and the 24-hour
            // time.
            wikiText.append(i_2.a("|").append(String.format("%1$ta %1$td, %1$tR", dt)).toString());
            if (saveBitmap("sp_" + p.sport)) {
                wikiText.append(i_2.a("|[sp_").append(p.sport).append(".png]").toString());
            } else {
                wikiText.append(i_2.a("|").append(activityList.translate(p.sport)).toString());
            }
            String n = p.getName2();
            if (n == null || n.length() == 0) {
                n = Translations.getLine(74);
            }
            wikiText.append("|" + n);
            double distance = p.storedDistance + p.manualDistance;
            wikiText.append(i_2.a("|").append(UnitFormat.formatDistanceTwoDecimals(distance / 1000.0d)).toString());
            int sec = (int) ((p.storedDurationMillis / 1000) + p.manualDurationSec);
            wikiText.append(i_2.a("|").append(UnitFormat.formatDuration(sec * 1000L)).toString());
            double dAvSpeed = sec == 0 ? 0.0d : (3.6d * distance) / sec;
            wikiText.append(i_2.a("|").append(UnitFormat.formatDistance(dAvSpeed)).toString());
            wikiText.append("|" + ((int) (p.calories / 1000.0d)) + "\n");
            month_meters += distance;
            month_sec += sec;
            month_kcal += p.calories;
            // Progress runs from 40 toward 100; index counts the trainings already written.
            reportProgress(((index * 60) / tl.size()) + 40);
            index++;
        }
        // The last open table gets its subtotal here; with no trainings, dt0 still equals the
        // sentinel and nothing is written.
        if (!dt0.equals(minDate)) {
            wikiText.append(i_2.a("|__").append(Translations.getLine(311)).append("__| | ").toString());
            wikiText.append("|__" + UnitFormat.formatDistanceTwoDecimals(month_meters / 1000.0d) + "__");
            wikiText.append("|__" + UnitFormat.formatDuration(month_sec * 1000L) + "__");
            double d2 = month_sec == 0 ? 0.0d : (month_meters * 3.6d) / month_sec;
            wikiText.append(i_2.a("|__").append(UnitFormat.formatDistance(d2)).append("__").toString());
            wikiText.append("|__" + ((int) (month_kcal / 1000.0d)) + "__\n");
        }
        if (this.cancelled) {
            return null;
        }
        wikiText.append("\n\\\\\n");
        if (saveBitmap("logo")) {
            wikiText.append("[logo.png]\n");
        }
        wikiText.append(String.valueOf(Translations.getLine(306).replace("$v", SessionController.VERSION_PREFIX + " build " + SessionController.count).replace("$d", UnitFormat.formatDate(Calendar.getInstance().getTimeInMillis()))) + "\n");
        String html = this.htmlWriter.writePage(this.reportName, wikiText.toString());
        reportProgress(100);
        return html;
    }

    /**
     * Builds the same layout as generateMonthsReport, but groups by year and Calendar field 3,
     * WEEK_OF_YEAR. The month_ variables hold the totals of the open week here.
     */
    public final String generateWeeksReport(Calendar startDate, Calendar endDate) {
        this.reportName = "WeeksReport";
        this.cancelled = false;
        String userName = SessionController.getInstance().getRecorder().userName;
        StringBuilder wikiText = new StringBuilder(TrackColors.appendColorName(314, Joiner.join("!!!", userName, "'s "), "\n"));
        this.reportTitle = this.reportName;
        wikiText.append(i_2.a("|__").append(Translations.getLine(223)).append("__|").append(userName).append("\n").toString());
        if (startDate != null && endDate != null && !startDate.equals(minDate) && !endDate.equals(maxDate)) {
            wikiText.append(i_2.a("|__").append(Translations.getLine(99)).append("__|")
                    .append(UnitFormat.formatDate(startDate.getTimeInMillis())).append("\n").toString());
            wikiText.append("|__" + Translations.getLine(272) + "__|" + UnitFormat.formatDate(endDate.getTimeInMillis()) + "\n");
        }
        wikiText.append("\n");
        reportProgress(10);
        Vector<TrainingProfile> tl = TrainingStore.loadTrainings(startDate, endDate);
        if (this.cancelled) {
            return null;
        }
        reportProgress(40);
        Calendar dt0 = (Calendar) minDate.clone();
        double month_meters = 0.0d;
        int month_sec = 0;
        double month_kcal = 0.0d;
        int index = 0;
        for (TrainingProfile p : tl) {
            Calendar dt = new GregorianCalendar();
            dt.setTimeInMillis(p.startTime);
            // current keeps this training's position for the progress report at the end of the
            // iteration.
            int current = index;
            // A group changes when either the year or the week-of-year number differs from those
            // of the open group.
            if (dt0.get(1) != dt.get(1) || dt0.get(3) != dt.get(3)) {
                if (!dt0.equals(minDate)) {
                    wikiText.append(i_2.a("|__").append(Translations.getLine(311)).append("__| | ").toString());
                    wikiText.append("|__" + UnitFormat.formatDistanceTwoDecimals(month_meters / 1000.0d) + "__");
                    wikiText.append("|__" + UnitFormat.formatDuration(month_sec * 1000L) + "__");
                    double d = month_sec == 0 ? 0.0d : (month_meters * 3.6d) / month_sec;
                    wikiText.append(i_2.a("|__").append(UnitFormat.formatDistance(d)).append("__").toString());
                    wikiText.append("|__" + ((int) (month_kcal / 1000.0d)) + "__\n\\\\\n");
                    month_meters = 0.0d;
                    month_sec = 0;
                    month_kcal = 0.0d;
                }
                // The heading combines month and year with a localized word and the week number.
                wikiText.append(i_2.a("\n\n!!").append(String.format("%1$tb %1$tY - ", dt)).append(Translations.getLine(315)).append(" ")
                        .append(dt.get(3)).append("\n").toString());
                wikiText.append("||" + Translations.getLine(310) + "||" + Translations.getLine(125) + "||" + Translations.getLine(106) + "||" + Translations.getLine(22) + "||" + Translations.getLine(103) + "||" + Translations.getLine(127) + "||" + Translations.getLine(196) + "\n");
                wikiText.append("|| || || ||" + UnitFormat.distanceUnitLabel() + "|| ||" + UnitFormat.speedUnitLabel() + "||kcal\n");
                dt0 = dt;
            }
            ActivityList activityList = SessionController.getInstance().getSensorHub();
            // Each row starts with the abbreviated weekday and the formatted date, without the
            // time shown in the month report.
            wikiText.append(i_2.a("|").append(String.format("%1$ta ", dt)).append(UnitFormat.formatDate(dt.getTimeInMillis())).toString());
            wikiText.append(saveBitmap("sp_" + p.sport) ? h_2.c(i_2.a("|[sp_"), p.sport, ".png]")
                    : i_2.a("|").append(activityList.translate(p.sport)).toString());
            String n = p.getName2();
            if (n == null || n.length() == 0) {
                n = Translations.getLine(74);
            }
            wikiText.append("|" + n);
            double distance = p.storedDistance + p.manualDistance;
            wikiText.append(i_2.a("|").append(UnitFormat.formatDistanceTwoDecimals(distance / 1000.0d)).toString());
            int sec = (int) ((p.storedDurationMillis / 1000) + p.manualDurationSec);
            wikiText.append(i_2.a("|").append(UnitFormat.formatDuration(sec * 1000L)).toString());
            double dAvSpeed = sec == 0 ? 0.0d : (3.6d * distance) / sec;
            wikiText.append(i_2.a("|").append(UnitFormat.formatDistance(dAvSpeed)).toString());
            wikiText.append("|" + ((int) (p.calories / 1000.0d)) + "\n");
            month_meters += distance;
            month_sec += sec;
            month_kcal += p.calories;
            index = current + 1;
            // Progress runs from 40 toward 100, computed from the position before this training
            // was added.
            reportProgress(((current * 60) / tl.size()) + 40);
        }
        // The final open week gets its subtotal, followed by the same line of two backslashes that
        // closes each week table.
        if (!dt0.equals(minDate)) {
            wikiText.append(i_2.a("|__").append(Translations.getLine(311)).append("__| | ").toString());
            wikiText.append("|__" + UnitFormat.formatDistanceTwoDecimals(month_meters / 1000.0d) + "__");
            wikiText.append("|__" + UnitFormat.formatDuration(month_sec * 1000L) + "__");
            double d2 = month_sec == 0 ? 0.0d : (month_meters * 3.6d) / month_sec;
            wikiText.append(i_2.a("|__").append(UnitFormat.formatDistance(d2)).append("__").toString());
            wikiText.append("|__" + ((int) (month_kcal / 1000.0d)) + "__\n\\\\\n");
        }
        if (this.cancelled) {
            return null;
        }
        wikiText.append("\n\\\\\n");
        if (saveBitmap("logo")) {
            wikiText.append("[logo.png]\n");
        }
        wikiText.append(String.valueOf(Translations.getLine(306).replace("$v", SessionController.VERSION_PREFIX + " build " + SessionController.count).replace("$d", UnitFormat.formatDate(Calendar.getInstance().getTimeInMillis()))) + "\n");
        String html = this.htmlWriter.writePage(this.reportName, wikiText.toString());
        reportProgress(100);
        return html;
    }

}

/*
 * Detail and action menu for one stored training profile. The constructor builds the rows once:
 * name, description, sport and start time, then action buttons, totals, and report, navigation and
 * export sections. Which rows appear depends on three things: whether the training is the one
 * currently in the session sink, whether the copy loaded from its training.xml reports
 * manual-only, and the value of AppConfig.retryCount. onComponent dispatches presses by widget id,
 * and most longer actions show a progress dialog and start a worker thread that is given this
 * screen. isBusy blocks actions on the training that is being recorded.
 */
package app.training3;

import app.zalreto.ReportFormat;
import app.dialog.ProgressDialogHelper;
import app.report.ComparisonList;
import app.report.ReportGenerator;
import app.routes.ShareMenu;
import app.routes.UploadScreen;
import app.core.ActionDispatcher;
import app.core.Component;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.Widget;
import app.session.SessionController;
import app.tracking2.TrackColors;
import app.training2.TrainingProfile;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.util.UnitFormat;
import config.AppConfig;
import i18n.Translations;
import java.io.File;
import java.util.AbstractCollection;
import java.util.Date;
import java.util.Iterator;

public final class TrainingScreen extends PagedListView {

    /**
     * Profile this screen describes; its directory is compared with the sink's to decide which
     * actions are offered.
     */
    TrainingProfile training;
    /**
     * Holds isManualOnly() of the copy loaded from training.xml. When true, the menu offers edit
     * instead of load and leaves out the trim, navigation and export rows.
     */
    boolean hasTrainingXml;
    // analysis
    ReportGenerator analyzer;
    /**
     * Choosing an entry only changes the selection, because onComponent returns early for this
     * button.
     */
    SelectButton reportChoice;
    
    // navigation
    boolean navigateReverse; 
    
    public TrainingScreen(TrainingProfile training) {
        super("", Translations.getLine(71), "-", Translations.getLine(73), null);
        
        this.training = training;
        // get a manual-only ref
        TrainingProfile trainingCheck = new TrainingProfile();
        // A separate profile is loaded from training.xml in the training directory, so the
        // description and manual-only flag come from the file, not from the profile passed in.
        trainingCheck.loadXml(
                training.getTrainingDir()+File.separatorChar+"training.xml");
        hasTrainingXml = trainingCheck.isManualOnly();
        
        String name;
        // A null or empty second name falls back to a localized placeholder; the description below
        // uses the same rule.
        if (training.getName2()!=null  &&  training.getName2().length()!=0) {
            name = training.getName2();
        } else {
            name = Translations.getLine(74);
        }
        addItem(new RulerWidget("", "edti", name));
        
        String sDescr; 
        if (trainingCheck.description!=null  &&  trainingCheck.description.length()!=0) {
            sDescr = trainingCheck.description;
        } else {
            sDescr = Translations.getLine(75);
        }
        addItem(new RulerWidget("", "edde", sDescr));
        
        String s;
        // The icon id is the sport value with an "sp_" prefix, and the visible text is the sport
        // as translated by the sensor hub.
        String im = "sp_" + training.sport;
        String sports = SessionController.getInstance().getSensorHub().translate(training.sport);
        addItem(new RulerWidget("", im, sports));
        
        long d = training.startTime;
        // Every field reads the same argument through 1$: abbreviated weekday, abbreviated month,
        // two-digit day, and 24-hour HH:MM, all in the default locale and time zone.
        String dd = String.format("%1$ta %1$tb %1$td %1$tR", new Date(d));
        addItem(new RulerWidget("", "dt", dd));
        
        // not previewing currently running training?
        boolean current = this.training.getTrainingDir().equals(SessionController.getInstance().getSink().getTrainingDir());
        // current compares training directories, not objects. When it is true, the load/edit, trim
        // and delete rows are left out.
        if (!current) {
            // Only non-manual trainings can be loaded; manual-only ones get an edit button
            // instead.
            if (!hasTrainingXml) {
                String sLoad = TrackColors.appendColorName(72, new StringBuilder("<"), ">");
                addItem(new Widget("load", "disk", sLoad));
            }
            else {
                String sEdit = TrackColors.appendColorName(534, new StringBuilder("<"), ">");
                addItem(new Widget("edit", "edde", sEdit));                
            }
        }
        String sUpload = TrackColors.appendColorName(77, new StringBuilder("<"), ">");
        addItem(new Widget("upload", "updl", sUpload));
        
        // Share is offered for every retryCount value except 4.
        if (AppConfig.retryCount != 4) {
            String sShare = TrackColors.appendColorName(895, new StringBuilder("<"), ">");
            addItem(new Widget("share", "share", sShare));
        }
        
        if (!current) 
        {
            // Trim needs a non-manual training, a training that is not current, and retryCount
            // exactly 6.
            if (!hasTrainingXml && AppConfig.retryCount == 6) {
                String sTrim = TrackColors.appendColorName(874, new StringBuilder("<"), ">");
                addItem(new Widget("trim", null, sTrim));
            }
            String sDel = TrackColors.appendColorName(81, new StringBuilder("<"), ">");
            addItem(new Widget("delete", "del", sDel));
        }
        
        addItem(new RulerWidget("", null, ""));
        
        // side info
        StringBuilder sb = new StringBuilder();
        // Stored plus manual distance divided by 1000.0; for example, 5000 + 500 gives 5.5, which
        // is shown with two decimals and the unit label.
        ReportFormat.appendLocalized(22, sb, ": ");
        s = sb.append(
                UnitFormat.formatDistanceTwoDecimals((training.storedDistance+training.manualDistance)/1000.0)).append(' ').append(UnitFormat.distanceUnitLabel()).toString();
        addItem(new RulerWidget("", "dist", s));
        sb = new StringBuilder();
        ReportFormat.appendLocalized(86, sb, ": ");
        // Manual seconds become milliseconds before they are added; 60000 ms stored plus 30 s
        // manual gives 90000. The 1000L literal keeps the product in long arithmetic.
        s = sb.append(
                UnitFormat.formatDuration(training.storedDurationMillis + 1000L*training.manualDurationSec)).toString();
        addItem(new RulerWidget("", "time", s));
        sb = new StringBuilder();
        ReportFormat.appendLocalized(127, sb, ": ");
        s = sb.append(
                UnitFormat.formatDistance(training.avgSpeedTotal)).append(' ').append(UnitFormat.speedUnitLabel()).toString();
        addItem(new RulerWidget("", "spd", s));
        sb = new StringBuilder();
        ReportFormat.appendLocalized(196, sb, ": ");
        // Calories are divided by 1000 and truncated by the int cast, so 254800 shows as "254
        // kcal".
        s = sb.append(
                (int)(training.calories / 1000.0)).append(" kcal").toString();
        addItem(new RulerWidget("", "food", s));
        
        // The report section needs retryCount of 6 or more; reportChoice is only created here, so
        // it stays null otherwise.
        if (AppConfig.retryCount >= 6) 
        {            
            addItem(new RulerWidget("", null, ""));
            s = TrackColors.appendColorName(195, new StringBuilder(), ":");
            addItem(new RulerWidget("", null, s));
            
            s = TrackColors.appendColorName(174, new StringBuilder("<"), ">");
            addItem(new Widget("createReport", "HTML", s));
            
            s = Translations.getLine(251);
            String[] listItems = {Translations.getLine(252), Translations.getLine(253)};
            addItem( reportChoice = new SelectButton("", s, listItems, 0) );
            
            s = TrackColors.appendColorName(175, new StringBuilder("<"), ">");
            addItem(new Widget("compare", null, s));
        }
        
        // Navigation rows appear only for a non-manual training that is not current.
        if (!hasTrainingXml) {
            if (!current) {
                addItem(new RulerWidget("", null, ""));
                s = TrackColors.appendColorName(182, new StringBuilder(), ":");
                addItem(new RulerWidget("", null, s));
                
                s = TrackColors.appendColorName(442, new StringBuilder("<"), ">");
                addItem(new Widget("navigate", "nadl", s));
                s = TrackColors.appendColorName(443, new StringBuilder("<"), ">");
                addItem(new Widget("navigateReverse", "nadl", s));
            }
        }
        
        // Export rows appear for a non-manual training whenever retryCount is not 5, even for the
        // current training.
        if ((AppConfig.retryCount != 5  &&  !hasTrainingXml)) 
        {
            addItem(new RulerWidget("", null, ""));
            s = TrackColors.appendColorName(218, new StringBuilder(), ":");
            addItem(new RulerWidget("", null, s));
            
            s = TrackColors.appendColorName(176, new StringBuilder("<"), ">");
            addItem(new Widget("exportCSV", "CSV", s));
            s = TrackColors.appendColorName(177, new StringBuilder("<"), ">");
            addItem(new Widget("exportKML", "KML", s));
            s = TrackColors.appendColorName(178, new StringBuilder("<"), ">");
            addItem(new Widget("exportGPX", "GPX", s));
            s = TrackColors.appendColorName(892, new StringBuilder("<"), ">");
            addItem(new Widget("exportTCX", "TCX", s));
        }
    }

    @Override
    public final void onComponent(Component component) 
    {
        SessionController session = SessionController.getInstance();
        
        // back
        if (component == leftButton) {
            // Back switches to the training calendar, then rebuilds it behind a progress dialog.
            ActionDispatcher.getInstance().show(TrainingLogCalendar.getInstance(), true);
            ProgressDialogHelper.showProgress();
            new TrainingLogRefreshThread().start();
            return;
        }
        else 
        if (component == reportChoice) {
            // selection only, no action
            return;
        }
        
        else 
            if (component instanceof Widget) {
                // Every matched id returns from its branch, so only unknown ids and components
                // that are not Widgets reach the superclass call at the end.
                String name = ((Widget) component).getId();
                
                // load
                if (name.equals("load")) {
                    // check ok
                    if (isBusy()) return;
                    // Loading does nothing if the training is busy or is already the sink object.
                    TrainingProfile p = session.getSink();
                    if (p == training) return;
                    // stop current
                    if (p.getTimer().isRunning()) {
                        p.addMarkerEntry(11, false);
                        p.finish();
                    }
                    ProgressDialogHelper.showProgress();
                    new MenuActionThread(this, 1).start();
                    return;
                }
                
                // navi
                else 
                    if (name.equals("navigate")) {
                        // navigate runs before the superclass sees the press, so when navigation
                        // starts the screen id is already "navigatorScreen".
                        navigate(false);
                        super.onComponent(component);
                        return;
                    }
                    else 
                        if (name.equals("navigateReverse")) {
                            navigate(true);
                            super.onComponent(component);
                            return;
                        }
                
                // upload
                else
                    if (name.equals("upload")) {
                        if (isBusy()) return;
                        // A training without data gets an info screen parented to this one instead
                        // of the upload screen; share below uses the same check.
                        if (!training.hasData()) {
                            app.ui.Widget w = new MenuScreen(1, "returnToParent",
                                    Translations.getLine(423), Translations.getLine(433));
                            w.setParent(this);
                            ActionDispatcher.getInstance().show(w, true);
                        } else {
                            ActionDispatcher.getInstance().show(new UploadScreen(false, training), true);
                        }
                        return;
                    }
                    
                // share
                else
                    if (name.equals("share")) {
                        if (isBusy()) {
                            return;
                        }
                        if (!training.hasData()) {
                            app.ui.Widget w = new MenuScreen(1, "returnToParent",
                                    Translations.getLine(423), Translations.getLine(433));
                            w.setParent(this);
                            ActionDispatcher.getInstance().show(w, true);
                        } else {
                            ActionDispatcher.getInstance().show(new ShareMenu(training), true);
                        }
                        return;
                    }
                
                // edit manual training info
                else
                    if (name.equals("edit")) {
                        // Editing has no busy check, but its button is only added for manual-only
                        // trainings that are not current.
                        app.ui.Widget w = new ManualTrainingDialog(training.getTrainingDir());
                        w.setParent(this);
                        ActionDispatcher.getInstance().show(w, true);
                        return;
                    }
            
                // show trimmer
                else 
                    if (name.equals("trim")) {

                        // Trim checks in order: upgrade dialog, busy check, then refusal when this
                        // profile is the sink object itself.
                        if (UpgradeDialog.showUpgradeDialog()) {
                            return;
                        }
                        
                        if (isBusy()) return;

                        if (training == session.getSink()) {
                            ActionDispatcher.getInstance().showMessage(Translations.getLine(71), 
                                    Translations.getLine(78));
                            return;
                        }
                        ActionDispatcher.getInstance().show(new DurationPickerScreen(training), true);
                        return;
                    }
            
                // show delete
                else 
                    if (name.equals("delete")) {
                        if (isBusy()) return;
                        // Refuses by object identity with the sink, in addition to isBusy's
                        // directory check.
                        if (training == session.getSink()) {
                            ActionDispatcher.getInstance().showMessage(Translations.getLine(71), 
                                    Translations.getLine(78));
                            return;
                        }
                        // Nothing is deleted here; the question's id carries the training
                        // directory after the "deleteTraining:" prefix.
                        ActionDispatcher.getInstance().showQuestion(
                                "deleteTraining:"+training.getTrainingDir(), Translations.getLine(71),
                                Translations.getLine(82));
                        return;
                    }
                
//              export CSV
//              export KML
//              export GPX
                
                else 
                    if (name.equals("exportKML")) {
                        // All four exports follow the same order: upgrade gate, busy check,
                        // progress dialog, then an ExportThread given the format name in lower
                        // case.
                        if (UpgradeDialog.showUpgradeDialog()) {
                            return;
                        }
                        
                        if (isBusy()) {
                            return;
                        }
                        
                        ProgressDialogHelper.showProgress();
                        new ExportThread(this, "kml").start();
                        return;
                    } 
                    else 
                        if (name.equals("exportTCX")) {
                            if (UpgradeDialog.showUpgradeDialog()) {
                                return;
                            }
                            
                            if (isBusy()) {
                                return;
                            }
                            
                            ProgressDialogHelper.showProgress();
                            new ExportThread(this, "tcx").start();
                            return;
                        }
                        else
                            if (name.equals("exportGPX")) {
                                if (UpgradeDialog.showUpgradeDialog()) {
                                    return;
                                }

                                if (isBusy()) {
                                    return;
                                }

                                ProgressDialogHelper.showProgress();
                                new ExportThread(this, "gpx").start();
                                return;
                            }
                            else 
                                if (name.equals("exportCSV")) 
                                {
                                    if (UpgradeDialog.showUpgradeDialog()) {
                                        return;
                                    }

                                    if (isBusy()) {
                                        return;
                                    }

                                    ProgressDialogHelper.showProgress();
                                    new ExportThread(this, "csv").start();
                                    return;
                                }
                                                        
                // create report
                else 
                    if (name.equals("createReport")) 
                    {
                        // Report creation is refused while the sink's timer runs, whatever
                        // training is recorded; isBusy only blocks when it is this training.
                        if (SessionController.getInstance().getSink().getTimer().isRunning()) 
                        {
                            app.ui.Widget w = new MenuScreen(1, "returnToParent", 
                                    Translations.getLine(195), Translations.getLine(639));
                            w.setParent(this);
                            ActionDispatcher.getInstance().show(w, true);
                            return;
                        } 
                        ProgressDialogHelper.showProgress();
                        // The progress dialog is shown before the thread starts, so it is already
                        // up when the thread begins work.
                        new ExportZipThread(this).start();
                        return;
                    }
                
                // add to comparison / show
                else 
                    if (name.equals("compare")) 
                    {
                        // Membership is tested by training directory rather than identity, so a
                        // second profile object for the same directory is not added twice.
                        AbstractCollection<TrainingProfile> history = ComparisonList.getItems();
                        String dirName = training.getTrainingDir();
                        boolean contains = false;
                        for (Iterator<TrainingProfile> i = history.iterator(); i.hasNext();) {
                            if (i.next().getTrainingDir().equals(dirName)) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) history.add(training);
                        
                        // show
                        app.ui.Widget w = new TrainingMenu();
                        w.setParent(this);
                        ActionDispatcher.getInstance().show(w, true);
                        return;
                    }
            }

        // Reached by unmatched widget ids and non-Widget components, such as the scroll buttons.
        super.onComponent(component);
    }
    
    final void showError(String error) 
    {
        // Every "<ERROR>" marker is replaced by the localized label plus ": ". Any other text gets
        // a localized prefix, and a space is put after each backslash, so "a\b" becomes "a\ b".
        if (error.startsWith("<ERROR>")) {
            error = error.replace("<ERROR>", Translations.getLine(80)+": ");
        } 
        else {
            error = Translations.getLine(220) + " " + error.replace("\\", "\\ ");
        }
        
        // The message screen uses the "returnToParent" action with this screen as parent.
        app.ui.Widget w = new MenuScreen(1, "returnToParent", 
                Translations.getLine(221), error);
        w.setParent(this);
        ActionDispatcher.getInstance().show(w, true);
    }
    
    // public
    
    public final String getAnalyzerStatus() 
    {
        // With no analyzer the status is the fixed text "ERROR_analyzer null"; otherwise it is
        // whatever exportZip returns.
        return analyzer==null ? "ERROR_analyzer null" : analyzer.exportZip();
    }
    
    
    final void navigate(boolean backwards) 
    {
        // no navi for the training that is currently recorded
        if (SessionController.getInstance().getSink() == training)
            return;     

        // The direction is stored on the screen before FinishTrainingThread starts, and the id
        // is set after it.
        navigateReverse = backwards;
        
        ProgressDialogHelper.showProgress();
        new FinishTrainingThread(this).start();
        // Not reached for the sink's own training, because of the early return above, so that
        // screen keeps its id.
        id = "navigatorScreen";
    }


        // helper
        
    final boolean isBusy() 
    {
        // Busy only when this training's directory matches the sink's and the sink's timer is
        // running; a stopped sink or another directory gives false.
        if (training.getTrainingDir().equals(SessionController.getInstance().getSink().getTrainingDir()) 
                &&  SessionController.getInstance().getSink().getTimer().isRunning()) 
        {
            // The message screen is shown here, so callers just return when this method gives
            // true.
            app.ui.Widget w = new MenuScreen(1, "returnToParent", 
                    Translations.getLine(222), Translations.getLine(254));
            w.setParent(this);
            ActionDispatcher.getInstance().show(w, true);
            return true;
         }
         return false;
    }
    
    // override
    @Override
    public final boolean onKeyPress(char keyChar, int keyCode, boolean longJustPressed)
    {
        // back
        if (keyCode == 4  &&  leftButton != null) {
            // Firing the left button's listener makes the back key take the same calendar-refresh
            // path as the button; returning true consumes the key.
            leftButton.notifyListener();
            return true;
        }
        
        return super.onKeyPress(keyChar, keyCode, longJustPressed);
    }
}

/*
 * Builds a scrolling settings page for the session's user profile, and writes edits back to that
 * profile and to the tracker settings. The constructor fills the list in display order. Each tap
 * arrives in onComponent, which first recalculates the body-stat labels and then either updates
 * one profile field or opens a prompt dialog. Step-length prompts report back through onAction,
 * which converts the typed value to meters and stores it. saveAccount runs before each dialog
 * opens and when the page is left; it persists the four auto-upload check boxes and the profile.
 */
package app.settings3;

import activity.ActivityList;
import app.core.ActionDispatcher;
import app.core.Component;
import app.account.UserProfile;
import app.zalreto.ReportFormat;
import app.text.Strings;
import app.dialog.PromptDialogItem;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.SliderWidget;
import app.select.Widget;
import app.session.SessionController;
import app.settings.AppConfiguration;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import app.util.UnitFormat;
import de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector.WearSyncManager;
import i18n.Translations;
import watchface.listener.ActionListener;

/**
 * Serves as both the list view and the listener for the prompt dialogs it opens.
 */
public final class UserConfigScreen extends PagedListView implements ActionListener {
    /**
     * Added later in the constructor, between the sport-account rows and the account-title row it
     * precedes.
     */
    RulerWidget header = new RulerWidget(Translations.getLine(536), null, "");

    SelectButton genderChoice;
    SliderWidget ageField;
    SliderWidget weightField;
    SliderWidget heightField;
    RulerWidget bmiField = new RulerWidget("", "food", "");
    RulerWidget energyField = new RulerWidget("", "food", "");

    /**
     * Tappable rows whose labels show the current step length in the active elevation unit;
     * tapping one opens a prompt dialog.
     */
    Widget runningStepLength = new Widget("stepLengthRunning", null, "< >");
    Widget walkingStepLength = new Widget("stepLengthWalking", null, "< >");

    /**
     * All four boxes are loaded from profile keys in the constructor and written back only in
     * saveAccount.
     */
    CheckBoxWidget gpsAutoUpload = new CheckBoxWidget("", Translations.getLine(891));
    CheckBoxWidget fensaNexAutoUpload = new CheckBoxWidget("", Translations.getLine(891));
    CheckBoxWidget googleFitAutoUpload = new CheckBoxWidget("", Translations.getLine(891));
    CheckBoxWidget dropboxAutoUpload = new CheckBoxWidget("", Translations.getLine(891));

    /**
     * Assigned only in the constructor, after the null check, so they stay null if the constructor
     * returns early.
     */
    Widget gpsiesUserNameItem;
    Widget gpsiesPasswordItem;
    Widget osmUserNameItem;
    Widget osmPasswordItem;
    Widget sportUserNameItem;
    Widget sportPasswordItem;

    /**
     * The profile and the tracker are fetched once here; the dialogs and handlers fetch them again
     * from SessionController when they run.
     */
    public UserConfigScreen() {
        super("userConfig", Translations.getLine(407), "-", Translations.getLine(148), null);

        UserProfile recorder = SessionController.getInstance().getRecorder();
        AppConfiguration tracker = SessionController.getInstance().getTracker();
        // Returning here leaves every field widget null, which is why onComponent tests
        // genderChoice before recalculating.
        if(recorder == null || tracker == null) return;

        String[] genders = new String[] {
                Translations.getLine(15), Translations.getLine(16)};
        // Index 1 means female, matching the test in updateBodyStats and onComponent.
        addItem(genderChoice = new SelectButton("",
                Translations.getLine(14), genders, recorder.isFemale ? 1 : 0));
        addItem(ageField = new SliderWidget("",
                Translations.getLine(11), "", recorder.age, 1, 111));
        // The weight slider runs from 5 to 300 in 0.25 steps and shows two decimals.
        weightField = new SliderWidget("",
                Translations.getLine(12), " kg", (float)recorder.weight, 5, 300);
        weightField.setStepSize(0.25f);
        weightField.setNumberFormat("0.00");
        // The weight is applied again once the step size and number format are set.
        weightField.setValue((float)recorder.weight);
        addItem(weightField);
        addItem(heightField = new SliderWidget("",
                Translations.getLine(13), " cm", recorder.size, 25, 250));

        // Must come after all four sliders exist, because updateBodyStats reads each of them.
        updateBodyStats();
        addItem(bmiField);
        addItem(energyField);

        ActivityList activityList = SessionController.getInstance().getSensorHub();

        addItem(new RulerWidget("", null, ""));
        // Each section opens with an empty ruler as a spacer, followed by a ruler holding a title
        // that ends in a colon.
        addItem(new RulerWidget("", null, TrackColors.appendColorName(924, new StringBuilder(), ":").toString()));

        runningStepLength.setLeftOffset(ActionDispatcher.dp(8));
        runningStepLength.setLabel(Translations.getLine(922) + " "
                + activityList.translate("running") + ": "
                + formatStepLength(tracker.getStepLengthRunning(), UnitFormat.elevationMode)
                + " " + UnitFormat.elevationUnitLabel());
        addItem(runningStepLength);

        walkingStepLength.setLeftOffset(ActionDispatcher.dp(8));
        walkingStepLength.setLabel(Translations.getLine(922) + " "
                + activityList.translate("walking") + ": "
                + formatStepLength(tracker.getStepLengthWalking(), UnitFormat.elevationMode)
                + " " + UnitFormat.elevationUnitLabel());
        addItem(walkingStepLength);

        addItem(new RulerWidget("", null, ""));
        addItem(new RulerWidget("", null, TrackColors.appendColorName(789, new StringBuilder(), ":").toString()));

        StringBuilder sb = new StringBuilder();
        ReportFormat.appendLocalized(149, sb, ": ");
        sb.append(recorder.userName);

        addItem(sportUserNameItem = new Widget("userNameDialog", "usdl",
                sb.toString()));

        sb = new StringBuilder();
        ReportFormat.appendLocalized(10, sb, ": ");
        // The label shows one asterisk per password character, so it reveals the length but not
        // the content.
        sb.append(maskPassword(recorder.password));

        addItem(sportPasswordItem = new Widget("passwordDialog", null,
                sb.toString()));

        // A missing key yields false, so a new profile starts with auto-upload off.
        gpsAutoUpload.setChecked2(recorder.getBoolean("gpsSportAutoUpload", false));
        addItem(gpsAutoUpload);

        addItem(header);
        addItem(new RulerWidget("", null, TrackColors.appendColorName(538, new StringBuilder(), ":").toString()));

        sb = new StringBuilder();
        ReportFormat.appendLocalized(149, sb, ": ");
        sb.append(recorder.gpsiesUserName);

        addItem(gpsiesUserNameItem = new Widget("gpsiesUserNameDialog", "usdl",
                sb.toString()));

        sb = new StringBuilder();
        ReportFormat.appendLocalized(10, sb, ": ");
        sb.append(maskPassword(recorder.gpsiesPassword));

        addItem(gpsiesPasswordItem = new Widget("gpsiesPasswordDialog", null,
                sb.toString()));

        addItem(new RulerWidget("", null, ""));
        addItem(new RulerWidget("", null, TrackColors.appendColorName(537, new StringBuilder(), ":").toString()));

        sb = new StringBuilder();
        ReportFormat.appendLocalized(149, sb, ": ");
        sb.append(recorder.osmUserName);

        addItem(osmUserNameItem = new Widget("osmUserNameDialog", "usdl",
                sb.toString()));

        sb = new StringBuilder();
        ReportFormat.appendLocalized(10, sb, ": ");
        sb.append(maskPassword(recorder.osmPassword));

        addItem(osmPasswordItem = new Widget("osmPasswordDialog", null,
                sb.toString()));

        addItem(new RulerWidget("", null, ""));
        addItem(new RulerWidget("", null, TrackColors.appendColorName(890, new StringBuilder(), ":").toString()));

        fensaNexAutoUpload.setChecked2(recorder.getBoolean("fensaNexAutoUpload", false));
        addItem(fensaNexAutoUpload);

        addItem(new RulerWidget("", null, ""));
        addItem(new RulerWidget("", null, TrackColors.appendColorName(893, new StringBuilder(), ":").toString()));

        googleFitAutoUpload.setChecked2(recorder.getBoolean("googleFitAutoUpload", false));
        addItem(googleFitAutoUpload);

        addItem(new RulerWidget("", null, ""));
        addItem(new RulerWidget("", null, TrackColors.appendColorName(894, new StringBuilder(), ":").toString()));

        dropboxAutoUpload.setChecked2(recorder.getBoolean("dropboxAutoUpload", false));
        addItem(dropboxAutoUpload);

        // Runs once, after the last item is added, so it sees the full list.
        layoutItems();
    }

    /**
     * Builds the mask one asterisk at a time, so "abc" becomes "***"; null and an empty string
     * both give "".
     */
    String maskPassword(String password) {
        if (password == null) return "";
        String maskedPassword = "";
        for (int i = 0; i < password.length(); i++)
            maskedPassword = Strings.concat(maskedPassword, "*");
        return maskedPassword;
    }

    /**
     * Reads the live slider values, not the stored profile, so the labels follow unsaved edits.
     */
    void updateBodyStats() {
        double sizeMeter = heightField.getValue() / 100d;
        // Height is converted from cm to meters first. For 60 kg and 165 cm: 60 / 1.65 / 1.65 ≈
        // 22.04.
        double bmi = weightField.getValue() / sizeMeter / sizeMeter;

        // basal metabolic rate (Harris-Benedict)
        double energyNeeded;
        double x;
        // Female example with 60 kg, 165 cm and age 30: 655 + 576 + 297 = 1528, minus 4.7 × 30 =
        // 141, gives 1387.
        if(genderChoice.getSelectedIndex() == 1) {
            energyNeeded = 655d + 9.6d * weightField.getValue() + 1.8d * heightField.getValue();
            x = 4.7d;
        }
        else {
            energyNeeded = 66d + 13.7d * weightField.getValue() + 5d * heightField.getValue();
            x = 6.8d;
        }
        // Male example with 70 kg, 180 cm and age 30: 66 + 959 + 900 = 1925, minus 6.8 × 30 = 204,
        // gives 1721.
        energyNeeded -= x * ageField.getValue();

        StringBuilder sb = new StringBuilder();
        ReportFormat.appendLocalized(52, sb, ": ");
        // The cast truncates rather than rounds, so a BMI of 21.6 shows as 21.
        sb.append((int)bmi);
        bmiField.setLabel(sb.toString());
        sb = new StringBuilder();
        ReportFormat.appendLocalized(304, sb, ": ");
        sb.append((int)energyNeeded).append(" ").append(Translations.getLine(305));
        energyField.setLabel(sb.toString());
    }

    /**
     * Rebuilds only the four labels for the second and third accounts from the profile's current
     * values; the sport-account labels are left unchanged.
     */
    public final void refreshAccountFields() {
        UserProfile recorder = SessionController.getInstance().getRecorder();
        StringBuilder sb = new StringBuilder();
        ReportFormat.appendLocalized(149, sb, ": ");
        sb.append(recorder.gpsiesUserName);
        gpsiesUserNameItem.setLabel(sb.toString());
        sb = new StringBuilder();
        ReportFormat.appendLocalized(10, sb, ": ");
        sb.append(maskPassword(recorder.gpsiesPassword));
        gpsiesPasswordItem.setLabel(sb.toString());
        sb = new StringBuilder();
        ReportFormat.appendLocalized(149, sb, ": ");
        sb.append(recorder.osmUserName);
        osmUserNameItem.setLabel(sb.toString());
        sb = new StringBuilder();
        ReportFormat.appendLocalized(10, sb, ": ");
        sb.append(maskPassword(recorder.osmPassword));
        osmPasswordItem.setLabel(sb.toString());
    }

    /**
     * Dispatches every tap on this page; the recalculation at the top runs before the branch for
     * whichever component was touched.
     */
    @Override
    public final void onComponent(Component c) {
        if(genderChoice != null) updateBodyStats();
        UserProfile recorder = SessionController.getInstance().getRecorder();
        // The slider branches change only the in-memory profile; the change is persisted by the
        // next saveAccount call.
        if(c == genderChoice) { recorder.isFemale = genderChoice.getSelectedIndex() == 1; }
        else if(c == ageField) { recorder.age = (int)ageField.getValue();  }
        else if(c == weightField) {
            recorder.weight = weightField.getValue();
            // The weight is also copied to the session sink, so both hold the same value.
            SessionController.getInstance().getSink().userWeight = recorder.weight;  }
        else if(c == heightField) { recorder.size = (int)heightField.getValue();  }
        else if(c == runningStepLength) { saveAccount();
                String title = Translations.getLine(922)
                        + "(" + UnitFormat.elevationUnitLabel() + ")";
                String value = formatStepLength(
                        SessionController.getInstance().getTracker().getStepLengthRunning(),
                        UnitFormat.elevationMode);
                Translations.getLine(148);
                ActionDispatcher dispatcher = ActionDispatcher.getInstance();
                app.ui.Widget d = new PromptDialogItem("setStepLengthRunning", title,
                        value);
                dispatcher.show(d, true);
                // The listener is attached after the dialog is shown. The confirmed value comes
                // back through onAction.
                d.setListener(this); }
        else if(c == walkingStepLength) { saveAccount();
                String title = Translations.getLine(922)
                        + " (" + UnitFormat.elevationUnitLabel() + ")";
                String value = formatStepLength(
                        SessionController.getInstance().getTracker().getStepLengthWalking(),
                        UnitFormat.elevationMode);
                Translations.getLine(148);
                ActionDispatcher dispatcher = ActionDispatcher.getInstance();
                app.ui.Widget d = new PromptDialogItem("setStepLengthWalking", title,
                        value);
                dispatcher.show(d, true);
                d.setListener(this); }
        else if(c == gpsAutoUpload ||
                c == fensaNexAutoUpload ||
                c == googleFitAutoUpload ||
                c == dropboxAutoUpload) {
            // check box states are stored by saveAccount()
        }
        else if(c == leftButton) {
            // Leaving the page saves first. It then returns to the parent view if there is one, or
            // otherwise tells the listener with an empty mode.
            if(recorder != null) saveAccount();
            if(parent != null)
                ActionDispatcher.getInstance().show(parent, true);
            else
            if(listener != null)
                listener.onAction("", true);
            return;
        }
        else if(c == sportUserNameItem) {
            saveAccount();
            ActionDispatcher dispatcher = ActionDispatcher.getInstance();
            String title = Translations.getLine(149);
            String value = recorder.userName;
            if(value == null) value = "";
            Translations.getLine(148);
            dispatcher.show(new PromptDialogItem("setUserName", title, value), true);
            return;
        }
        else if(c == sportPasswordItem) {
            saveAccount();
            ActionDispatcher dispatcher = ActionDispatcher.getInstance();
            String title = Translations.getLine(10);
            // The prompt is pre-filled with a fixed five asterisks whatever the stored length, or
            // with an empty string if no password is set.
            String value = recorder.password == null?"":"*****";
            Translations.getLine(148);
            dispatcher.show(new PromptDialogItem("setPassword", title, value), true);
            return;
        }
        else if(c == gpsiesUserNameItem) {
            saveAccount();
            String title = Translations.getLine(149);
            String value = recorder.gpsiesUserName;
            if(value == null) value = "";
            Translations.getLine(148);
            app.ui.Widget d = new PromptDialogItem("setGpsiesUserName", title, value);
            // Unlike the sport-account prompts, these prompts get this page as their parent and do
            // not set a listener.
            d.setParent(this);
            ActionDispatcher.getInstance().show(d, true);
            return;
        }
        else if(c == gpsiesPasswordItem) {
            saveAccount();
            String title = Translations.getLine(10);
            String value = recorder.gpsiesPassword == null?"":"*****";
            Translations.getLine(148);
            app.ui.Widget d = new PromptDialogItem("setGpsiesPassword", title, value);
            d.setParent(this);
            ActionDispatcher.getInstance().show(d, true);
            return;
        }
        else if(c == osmUserNameItem) {
            saveAccount();
            String title = Translations.getLine(149);
            String value = recorder.osmUserName;
            if(value == null) value = "";
            Translations.getLine(148);
            app.ui.Widget d = new PromptDialogItem("setOsmUserName", title, value);
            d.setParent(this);
            ActionDispatcher.getInstance().show(d, true);
            return;
        }
        else if(c == osmPasswordItem) {
            saveAccount();
            String title = Translations.getLine(10);
            String value = recorder.osmPassword == null?"":"*****";
            Translations.getLine(148);
            app.ui.Widget d = new PromptDialogItem("setOsmPassword", title, value);
            d.setParent(this);
            ActionDispatcher.getInstance().show(d, true);
            return;
        }
        else
            super.onComponent(c);
    }

    // elevationMode: 1 = meters, 2 = feet, 0 is not a valid mode
    public static String formatStepLength(double sl, int elevationMode) {
        // Only modes 1 and 2 produce text; any other non-zero mode returns an empty string.
        if (elevationMode == 0) throw new NullPointerException();
        switch (elevationMode) {
            case 1:
                return UnitFormat.formatTwoDecimals(sl);
            case 2:
                // The value is multiplied by 3.280948, so 0.8 becomes 2.6248 before being
                // formatted to two decimals.
                return UnitFormat.formatTwoDecimals(sl
                        * 3.280948);
            default: return "";
        }
    }

    /**
     * Reads the profile again instead of relying on the constructor's copy, and assumes that it is
     * non-null.
     */
    final void saveAccount() {
        UserProfile recorder = SessionController.getInstance().getRecorder();

        // Each check box is stored as the string "true" or "false" under the same key the
        // constructor reads it from.
        recorder.setParameter("gpsSportAutoUpload",
                String.valueOf(gpsAutoUpload.isChecked()));
        recorder.setParameter("fensaNexAutoUpload",
                String.valueOf(fensaNexAutoUpload.isChecked()));
        recorder.setParameter("googleFitAutoUpload",
                String.valueOf(googleFitAutoUpload.isChecked()));
        recorder.setParameter("dropboxAutoUpload",
                String.valueOf(dropboxAutoUpload.isChecked()));

        recorder.save();
        // Called after each persisted change. onAction also calls it after a step-length update,
        // since that update does not go through this method.
        WearSyncManager.resetConfigSent();
    }

    /**
     * Handles a closed prompt. Only the two step-length modes are acted on, and this page is shown
     * again whether the prompt was confirmed or cancelled.
     */
    @Override
    public final void onAction(String mode, boolean ok) {
        if(ok) {
            // The mode is expected as "setStepLengthRunning:0.75". A value that adds another colon
            // produces more than two parts and is ignored.
            String[] args = UnitFormat.split(mode, ':');
            if(args.length == 2 && "setStepLengthRunning".equals(args[0])) {
                ActivityList activityList = SessionController.getInstance().getSensorHub();
                // Replacing the comma lets "0,75" parse as 0.75. The parse helper's name suggests
                // unparsable text gives 0, which the check below rejects.
                double sl = UnitFormat.parseDoubleOrZero(args[1].replace(',', '.'));
                // Zero and negative lengths are dropped without a message, and the stored value
                // stays unchanged.
                if(sl > 0) {
                    // Lengths are always stored in meters. In feet mode, entering 2.5 stores 2.5 /
                    // 3.280948 ≈ 0.762.
                    SessionController.getInstance().getTracker().setStepLengthRunning(
                            (UnitFormat.elevationMode == 2) ?
                                    sl / 3.280948 : sl
                    );
                    // The label is rebuilt from the stored meters, so it shows the converted value
                    // in the current unit.
                    runningStepLength.setLabel(Translations.getLine(922) + " "
                            + activityList.translate("running") + ": "
                            + formatStepLength(SessionController.getInstance().getTracker()
                                    .getStepLengthRunning(), UnitFormat.elevationMode)
                            + " " + UnitFormat.elevationUnitLabel());
                    WearSyncManager.resetConfigSent();
                }
            }
            if(args.length == 2 && "setStepLengthWalking".equals(args[0])) {
                ActivityList activityList = SessionController.getInstance().getSensorHub();
                double sl = UnitFormat.parseDoubleOrZero(args[1].replace(',', '.'));
                if(sl > 0) {
                    SessionController.getInstance().getTracker().setStepLengthWalking(
                            (UnitFormat.elevationMode == 2) ?
                                    sl / 3.280948 : sl
                    );
                    walkingStepLength.setLabel(Translations.getLine(922) + " "
                            + activityList.translate("walking") + ": "
                            + formatStepLength(SessionController.getInstance().getTracker()
                                    .getStepLengthWalking(), UnitFormat.elevationMode)
                            + " " + UnitFormat.elevationUnitLabel());
                    WearSyncManager.resetConfigSent();
                }
            }
        }
        // Brings this page back in place of the dialog on both the confirm and cancel paths.
        ActionDispatcher.getInstance().show(this, true);
    }

    @Override
    public final boolean onKeyPress(char character, int keyCode, boolean longClick) {
        // back key
        if(keyCode == 4) {
            // When there is a left button, the back key fires its listener and reports the key as
            // handled. Otherwise the key goes to the parent class.
            if(leftButton != null) {
                leftButton.notifyListener();
                return true;
            }
        }
        return super.onKeyPress(character, keyCode, longClick);
    }
}

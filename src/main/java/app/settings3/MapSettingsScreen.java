/*
 * Settings list for map display. The constructor builds header rows, checkboxes, color pickers and
 * sliders, fills them from the session's UserProfile and AppConfiguration, and adds them in
 * display order. onComponent leaves edits on screen while they happen; values are read back and
 * written only when the left button fires, after which the map is released and the screen returns
 * to its parent. Two list rows hand work to background threads while a progress dialog is shown.
 * onKeyPress passes key code 4 to the left button's listener.
 */
package app.settings3;

import app.account.UserProfile;
import app.core.ActionDispatcher;
import app.core.Component;
import app.dialog.ProgressDialogHelper;
import app.main.MainController;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.SliderWidget;
import app.select.Widget;
import app.session.SessionController;
import app.settings.AppConfiguration;
import app.sport.SportColors;
import app.text.Localizer;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import app.util.UnitFormat;
import i18n.Translations;

public final class MapSettingsScreen extends PagedListView {

    RulerWidget trackHeader;
    RulerWidget routeHeader;
    SliderWidget zoomSlider;
    /**
     * Plain rows that act as buttons: tapping them shows progress and starts LaunchThread or
     * RouteResetTask.
     */
    Widget listTracks;
    Widget listRoutes;

    RulerWidget fileHeader;
    CheckBoxWidget autoSelectTiles;
    CheckBoxWidget autoDownloadCheckbox;

    // --- Path colors ---
    RulerWidget colorHeader;
    SelectButton trackColor;
    SelectButton routeColor;
    SelectButton itmColor;

    // --- Info popup (placemarks near user) ---
    RulerWidget popupHeader;
    CheckBoxWidget popupCheckbox;
    /**
     * Distance slider for the info popup, stored under openInfoPopupMaxMAhead as a whole number
     * and moving in steps of 10.
     */
    SliderWidget popupMaxAhead;

    public MapSettingsScreen() {
        super("updateMapItems",
              Translations.getLine(53),
              "-",
              Translations.getLine(148),
              null);

        this.trackHeader = new RulerWidget("", null,
                TrackColors.appendColorName(640, new StringBuilder(), ":"));
        this.routeHeader = new RulerWidget("", null,
                TrackColors.appendColorName(33, new StringBuilder(), ":"));

        // Starts at the AppConfiguration's current maximum number of map images shown; the value
        // is cast to int when it is saved.
        this.zoomSlider = new SliderWidget("", Translations.getLine(35), "",
                SessionController.getInstance()
                        .getTracker().getMaxNumberOfMapImagesShown(), 1.0F, 12.0F);

        this.listTracks = new Widget("", "list",
                TrackColors.appendColorName(36, android.support.v4.media.i_2.a("<"), ">"));
        this.listRoutes = new Widget("", "list",
                TrackColors.appendColorName(37, android.support.v4.media.i_2.a("<"), ">"));

        this.fileHeader = new RulerWidget("", null,
                TrackColors.appendColorName(451, new StringBuilder(), ":"));
        this.autoSelectTiles = new CheckBoxWidget("", Translations.getLine(34));
        this.autoDownloadCheckbox = new CheckBoxWidget("", Translations.getLine(485));

        this.colorHeader = new RulerWidget("", null,
                TrackColors.appendColorName(593, new StringBuilder(), ":"));

        String empty = "";
        // Each picker starts at index 0 here; the real selection is set from the profile further
        // down, before the row is added.
        this.trackColor  = new SelectButton(empty, Translations.getLine(594), UnitFormat.split(Translations.getLine(596), '|'), 0);
        this.routeColor  = new SelectButton(empty, Translations.getLine(595), UnitFormat.split(Translations.getLine(596), '|'), 0);
        this.itmColor    = new SelectButton(empty, Translations.getLine(55), UnitFormat.split(Translations.getLine(596), '|'), 0);

        this.popupHeader = new RulerWidget("", null,
                TrackColors.appendColorName(694, new StringBuilder(), ":"));
        this.popupCheckbox = new CheckBoxWidget("", Translations.getLine(695));
        this.popupMaxAhead = new SliderWidget("", Translations.getLine(130),
                Localizer.format(696, android.support.v4.media.i_2.a(" m ")), 0.0F, 10.0F, 10000.0F);

        // Load profile values into widgets
        UserProfile profile = SessionController.getInstance().getRecorder();

        this.trackHeader.setTextStyle(1);
        this.addItem(this.trackHeader);
        // A missing key gives false; the row is indented by 10 dp so it sits under the track
        // header.
        this.autoDownloadCheckbox.setChecked2(profile.getBoolean("osmAutomaticDownload", false));
        this.autoDownloadCheckbox.setLeftOffset(ActionDispatcher.dp(10));
        this.addItem(this.autoDownloadCheckbox);
        AppConfiguration settings = SessionController.getInstance().getTracker();

        // Empty ruler rows act as spacers between sections.
        this.addItem(new RulerWidget("", null, ""));

        // Colors
        this.addItem(this.colorHeader);
        // The stored color name becomes an index through SportColors.toSportCode, with blue, green
        // or gray used when the key is missing. Saving runs the reverse through sportIndex and
        // colorName, so the two conversions must stay in step.
        this.trackColor.setSelectedIndex(SportColors.toSportCode(profile.getString("trackColor", "blue")));
        this.addItem(this.trackColor);
        this.routeColor.setSelectedIndex(SportColors.toSportCode(profile.getString("routeColor", "green")));
        this.addItem(this.routeColor);
        this.itmColor.setSelectedIndex(SportColors.toSportCode(profile.getString("itmColor", "gray")));
        this.addItem(this.itmColor);

        this.addItem(new RulerWidget("", null, ""));
        this.addItem(this.routeHeader);
        this.addItem(this.zoomSlider);
        this.addItem(this.listTracks);
        this.addItem(this.listRoutes);

        this.addItem(new RulerWidget("", null, ""));
        this.addItem(this.fileHeader);
        // Read from AppConfiguration rather than the profile, and written back to the same place
        // on save.
        this.autoSelectTiles.setChecked2(settings.getInstantTrailMapping());
        this.addItem(this.autoSelectTiles);

        this.addItem(new RulerWidget("", null, ""));
        this.addItem(this.popupHeader);
        // The popup defaults are enabled when the key is missing and a distance of 100 when its
        // key is missing.
        this.popupCheckbox.setChecked2(profile.getBoolean("openInfoPopupWhenCloseToPlacemarks", true));
        this.addItem(this.popupCheckbox);
        this.popupMaxAhead.setStepSize(10.0F);
        this.popupMaxAhead.setValue(profile.getInt("openInfoPopupMaxMAhead", 100));
        this.addItem(this.popupMaxAhead);
    }

    @Override
    public final void onComponent(Component component) {
        // Picker and popup edits keep the screen open; their values are read only when the left
        // button saves.
        if (component == this.trackColor || component == this.routeColor
                || component == this.itmColor || component == this.popupCheckbox
                || component == this.popupMaxAhead) {
            return;
        }
        // The paging buttons are handled by PagedListView.
        if (component == this.upButton || component == this.downButton) {
            super.onComponent(component);
            return;
        }
        if (component == this.listTracks) {
            ProgressDialogHelper.showProgress();
            new LaunchThread(this).start();
            return;
        }
        // RouteResetTask shows a PlacemarkListDialog parented to this screen and then dismisses
        // the progress dialog opened here.
        if (component == this.listRoutes) {
            ProgressDialogHelper.showProgress();
            new RouteResetTask(this).start();
            return;
        }
        // Saving writes colors, the popup settings and the download flag to the UserProfile as
        // strings, and the tile flag and image count to AppConfiguration, then releases the map.
        // There is no return, so control falls through to the checks below and, unless one
        // matches, on to the return-to-parent step.
        if (component == this.leftButton) {
            // Save settings
            UserProfile profile = SessionController.getInstance().getRecorder();

            profile.setParameter("trackColor",
                    TrackColors.colorName(SportColors.sportIndex(this.trackColor.getSelectedIndex())));
            profile.setParameter("routeColor",
                    TrackColors.colorName(SportColors.sportIndex(this.routeColor.getSelectedIndex())));
            profile.setParameter("itmColor",
                    TrackColors.colorName(SportColors.sportIndex(this.itmColor.getSelectedIndex())));
            AppConfiguration settings = SessionController.getInstance().getTracker();
            settings.setInstantTrailMapping(this.autoSelectTiles.isChecked());
            // The float slider value is truncated, so 7.9 is stored as 7.
            settings.setMaxNumberOfMapImagesShown((int) this.zoomSlider.getValue());
            profile.setParameter("osmAutomaticDownload",
                    String.valueOf(this.autoDownloadCheckbox.isChecked()));

            profile.setParameter("openInfoPopupWhenCloseToPlacemarks",
                    String.valueOf(this.popupCheckbox.isChecked()));
            // Stored as the decimal string of the truncated value, so 250.0 becomes "250".
            profile.setParameter("openInfoPopupMaxMAhead",
                    "" + (int) this.popupMaxAhead.getValue());

            MainController.getInstance().releaseMap();
        }
        // Slider and checkbox events keep the screen open; any component not handled above leaves
        // the screen without saving.
        if (component == this.zoomSlider) {
            return;
        }
        if (component instanceof CheckBoxWidget) {
            return;
        }

        // Return to parent
        if (this.parent != null) {
            // The parent screen is shown if there is one; otherwise the listener is told, with
            // this screen's id.
            ActionDispatcher.getInstance().show(this.parent, true);
        } else if (this.listener != null) {
            this.listener.onAction(this.id, true);
        }
    }

    @Override
    public final boolean onKeyPress(char key, int keyCode, boolean shiftDown) {
        if (keyCode == 4) {
            // Trigger left button (save/back) for BACK key
            if (this.leftButton != null) {
                this.leftButton.notifyListener();
                return true;
            }
        }
        // Other keys, and key code 4 when there is no left button, go to PagedListView.
        return super.onKeyPress(key, keyCode, shiftDown);
    }
}

/*
 * Settings list for rerouting. A global checkbox and a distance limit are kept in
 * AppConfiguration; three sliders each for foot, bicycle and motorcar are kept as integer strings
 * in the UserProfile. The constructor builds the widgets, reads the stored values into them and
 * adds rows section by section. Nothing is written until the left button fires: onComponent then
 * stores every value, has the session cache's loader reload its settings and returns to the
 * parent. Components that are app.select.Widget instances return early.
 */
package app.settings3;

import app.account.UserProfile;
import app.core.ActionDispatcher;
import app.core.Component;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.SliderWidget;
import app.select.Widget;
import app.session.SessionController;
import app.settings.AppConfiguration;
import app.text.Localizer;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import i18n.Translations;

public final class RoutingSettingsScreen extends PagedListView {

    // Foot reroute sliders
    SliderWidget footOffrouteTime;
    /**
     * Each mode has the same three sliders: seconds off route, distance from the route and
     * distance from the last reroute.
     */
    SliderWidget footDistanceFromRoute;
    SliderWidget footDistanceFromReroute;

    // Bicycle reroute sliders
    SliderWidget bicycleOffrouteTime;
    SliderWidget bicycleDistanceFromRoute;
    SliderWidget bicycleDistanceFromReroute;

    // Car reroute sliders
    SliderWidget motorcarOffrouteTime;
    SliderWidget motorcarDistanceFromRoute;
    SliderWidget motorcarDistanceFromReroute;

    // Global reroute
    SliderWidget rerouteDistanceLimit;
    /**
     * Crossroads-based routing flag, read from and written to AppConfiguration.
     */
    CheckBoxWidget rerouteEnabled;

    public RoutingSettingsScreen() {
        super("routingConfig",
              Translations.getLine(618),
              "-",
              Translations.getLine(148),
              null);

        // The value shown is set later from the profile, falling back to 30 when the key is
        // missing; the same label and unit text are reused for bicycle and motorcar.
        this.footOffrouteTime = new SliderWidget("",
                Translations.getLine(624), " s", 30.0F, 10.0F, 1000.0F);
        this.footDistanceFromRoute = new SliderWidget("",
                Translations.getLine(66),
                Localizer.format(627, android.support.v4.media.i_2.a(" m ")), 80.0F, 30.0F, 1000.0F);
        this.footDistanceFromReroute = new SliderWidget("",
                Translations.getLine(66),
                Localizer.format(626, android.support.v4.media.i_2.a(" m ")), 100.0F, 30.0F, 1000.0F);

        this.bicycleOffrouteTime = new SliderWidget("",
                Translations.getLine(624), " s", 30.0F, 10.0F, 1000.0F);
        this.bicycleDistanceFromRoute = new SliderWidget("",
                Translations.getLine(66),
                Localizer.format(627, android.support.v4.media.i_2.a(" m ")), 80.0F, 30.0F, 1000.0F);
        this.bicycleDistanceFromReroute = new SliderWidget("",
                Translations.getLine(66),
                Localizer.format(626, android.support.v4.media.i_2.a(" m ")), 100.0F, 30.0F, 1000.0F);

        this.motorcarOffrouteTime = new SliderWidget("",
                Translations.getLine(624), " s", 30.0F, 10.0F, 1000.0F);
        this.motorcarDistanceFromRoute = new SliderWidget("",
                Translations.getLine(66),
                Localizer.format(627, android.support.v4.media.i_2.a(" m ")), 80.0F, 30.0F, 1000.0F);
        this.motorcarDistanceFromReroute = new SliderWidget("",
                Translations.getLine(66),
                Localizer.format(626, android.support.v4.media.i_2.a(" m ")), 100.0F, 30.0F, 1000.0F);

        this.rerouteDistanceLimit = new SliderWidget("",
                TrackColors.appendColorName(717, new StringBuilder(), " > "), " m", 30.0F, 30.0F, 2000.0F);
        this.rerouteEnabled = new CheckBoxWidget("",
                Translations.getLine(909));

        // Per-mode values come from the profile and global ones from AppConfiguration; the save
        // path writes each value back to the same store under the same key.
        UserProfile profile = SessionController.getInstance().getRecorder();
        AppConfiguration settings = SessionController.getInstance().getTracker();

        // Global reroute settings
        RulerWidget sectionHeader = new RulerWidget("", null,
                TrackColors.appendColorName(908, new StringBuilder(), ":"));
        this.addItem(sectionHeader);
        this.rerouteEnabled.setChecked2(settings.getDoCrossroadsBasedRouting());
        this.addItem(this.rerouteEnabled);
        this.addItem(new RulerWidget("", null,
                Translations.getLine(884)));

        this.addItem(new RulerWidget("", null, ""));
        sectionHeader = new RulerWidget("", null,
                TrackColors.appendColorName(716, new StringBuilder(), ":"));
        this.addItem(sectionHeader);
        this.rerouteDistanceLimit.setValue(settings.getBringMeBackToRouteDistance());
        this.rerouteDistanceLimit.setStepSize(5.0F);
        this.addItem(this.rerouteDistanceLimit);

        this.addItem(new RulerWidget("", null, ""));

        // Per-mode settings from UserProfile
        this.addItem(new RulerWidget("", null,
                Translations.getLine(618) + " " + Translations.getLine(621) + ":"));
        // Missing keys fall back to 30 s, 80 m and 100 m, and every per-mode slider steps by 10.
        // These keys must match the ones written in onComponent, or a saved value is never read
        // back.
        this.footOffrouteTime.setValue(profile.getInt("footReroutingOffrouteTimeSec", 30));
        this.footOffrouteTime.setStepSize(10.0F);
        this.addItem(this.footOffrouteTime);
        this.footDistanceFromRoute.setValue(profile.getInt("footReroutingRequiredDistanceFromRouteM", 80));
        this.footDistanceFromRoute.setStepSize(10.0F);
        this.addItem(this.footDistanceFromRoute);
        this.footDistanceFromReroute.setValue(profile.getInt("footReroutingRequiredDistanceFromLastReroutingM", 100));
        this.footDistanceFromReroute.setStepSize(10.0F);
        this.addItem(this.footDistanceFromReroute);

        this.addItem(new RulerWidget("", null,
                Translations.getLine(618) + " " + Translations.getLine(622) + ":"));
        this.bicycleOffrouteTime.setValue(profile.getInt("bicycleReroutingOffrouteTimeSec", 30));
        this.bicycleOffrouteTime.setStepSize(10.0F);
        this.addItem(this.bicycleOffrouteTime);
        this.bicycleDistanceFromRoute.setValue(profile.getInt("bicycleReroutingRequiredDistanceFromRouteM", 80));
        this.bicycleDistanceFromRoute.setStepSize(10.0F);
        this.addItem(this.bicycleDistanceFromRoute);
        this.bicycleDistanceFromReroute.setValue(profile.getInt("bicycleReroutingRequiredDistanceFromLastReroutingM", 100));
        this.bicycleDistanceFromReroute.setStepSize(10.0F);
        this.addItem(this.bicycleDistanceFromReroute);

        this.addItem(new RulerWidget("", null,
                Translations.getLine(618) + " " + Translations.getLine(623) + ":"));
        this.motorcarOffrouteTime.setValue(profile.getInt("motorcarReroutingOffrouteTimeSec", 30));
        this.motorcarOffrouteTime.setStepSize(10.0F);
        this.addItem(this.motorcarOffrouteTime);
        this.motorcarDistanceFromRoute.setValue(profile.getInt("motorcarReroutingRequiredDistanceFromRouteM", 80));
        this.motorcarDistanceFromRoute.setStepSize(10.0F);
        this.addItem(this.motorcarDistanceFromRoute);
        this.motorcarDistanceFromReroute.setValue(profile.getInt("motorcarReroutingRequiredDistanceFromLastReroutingM", 100));
        this.motorcarDistanceFromReroute.setStepSize(10.0F);
        this.addItem(this.motorcarDistanceFromReroute);
    }

    @Override
    public final void onComponent(Component component) {
        // Any app.select.Widget instance returns here and keeps the screen open; this check comes
        // before the left-button test.
        if (component instanceof Widget) {
            return;
        }

        if (component == this.leftButton) {
            UserProfile profile = SessionController.getInstance().getRecorder();
            AppConfiguration settings = SessionController.getInstance().getTracker();

            // Save global settings
            settings.setBringMeBackToRouteDistance((int) this.rerouteDistanceLimit.getValue());
            settings.setDoCrossroadsBasedRouting(this.rerouteEnabled.isChecked());

            // Save per-mode UserProfile values
            profile.setParameter("footReroutingOffrouteTimeSec", "" + (int) this.footOffrouteTime.getValue());
            profile.setParameter("footReroutingRequiredDistanceFromRouteM", "" + (int) this.footDistanceFromRoute.getValue());
            profile.setParameter("footReroutingRequiredDistanceFromLastReroutingM", "" + (int) this.footDistanceFromReroute.getValue());

            profile.setParameter("bicycleReroutingOffrouteTimeSec", "" + (int) this.bicycleOffrouteTime.getValue());
            profile.setParameter("bicycleReroutingRequiredDistanceFromRouteM", "" + (int) this.bicycleDistanceFromRoute.getValue());
            profile.setParameter("bicycleReroutingRequiredDistanceFromLastReroutingM", "" + (int) this.bicycleDistanceFromReroute.getValue());

            profile.setParameter("motorcarReroutingOffrouteTimeSec", "" + (int) this.motorcarOffrouteTime.getValue());
            profile.setParameter("motorcarReroutingRequiredDistanceFromRouteM", "" + (int) this.motorcarDistanceFromRoute.getValue());
            profile.setParameter("motorcarReroutingRequiredDistanceFromLastReroutingM", "" + (int) this.motorcarDistanceFromReroute.getValue());

            // This runs after every value is written, so the reload sees the new settings.
            SessionController.getInstance().getCache().getLoader().loadSettings();

            if (this.parent != null) {
                ActionDispatcher.getInstance().show(this.parent, true);
            } else if (this.listener != null) {
                // Unlike the map screens, this passes an empty id to the listener instead of
                // this.id.
                this.listener.onAction("", true);
            }
            return;
        }

        // Paging and any other component that is neither a Widget nor the left button go to
        // PagedListView.
        super.onComponent(component);
    }

    @Override
    public final boolean onKeyPress(char key, int keyCode, boolean shiftDown) {
        if (keyCode == 4) {
            // Trigger left button (finish) for BACK key
            if (this.leftButton != null) {
                this.leftButton.notifyListener();
                return true;
            }
        }
        // Other keys, and key code 4 when there is no left button, go to PagedListView.
        return super.onKeyPress(key, keyCode, shiftDown);
    }
}

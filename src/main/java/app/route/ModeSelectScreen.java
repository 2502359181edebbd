/*
 * Shows a paged list of travel modes built from three parallel arrays and preselects the one
 * stored under the recorder's "vehicle" key, which defaults to "foot". Picking an entry passes its
 * id to the route loader, stores it back under "vehicle" and has the parent route planner refresh
 * its mode icon before it is shown again.
 */
package app.route;

import app.core.ActionDispatcher;
import app.core.Component;
import i18n.Translations;
import app.select.Widget;
import app.session.SessionController;
import app.ui.PagedListView;

public final class ModeSelectScreen extends PagedListView {
    /**
     * Index i in each of the three arrays describes the same mode, so they must keep the same
     * length and order; RoutePlannerScreen.updateVehicleLabel also reads them and loops over
     * exactly seven entries.
     */
    static final String[] VEHICLE_IDS = {"beeline", "foot", "bicycle", "mountainBike", "racingBike", "motorcar", "carShortest"};
    static final String[] VEHICLE_TITLES = {Translations.getLine(945), Translations.getLine(621), Translations.getLine(622), Translations.getLine(787), Translations.getLine(788), Translations.getLine(623), Translations.getLine(786)};
    static final String[] VEHICLE_ICONS = {"beeline", "sp_walking", "sp_cycling", "sp_mountainbiking", "sp_race_biking", "sp_driving", "sp_motorcycling"};

    public ModeSelectScreen() {
        super("rpModeSelect", Translations.getLine(951), "-", Translations.getLine(88), null);
        String current = SessionController.getInstance().getRecorder().getString("vehicle", "foot");
        int selectedIndex = 0;
        for (int i = 0; i < VEHICLE_IDS.length; i++) {
            String id = VEHICLE_IDS[i];
            String title = VEHICLE_TITLES[i];
            String icon = VEHICLE_ICONS[i];
            addItem(new Widget(id, icon, title));
            // If the stored id matches no entry, the selection stays at index 0, the first mode.
            if (id.equals(current)) {
                selectedIndex = i;
            }
        }
        setSelectedIndex(selectedIndex);
    }

    @Override
    public final void onComponent(Component component) {
        // Any other component, such as a list button, skips the update but still returns to the
        // parent.
        if (component instanceof Widget) {
            // The loader gets the id before it is persisted; the cast of parent on the next line
            // requires this screen to be opened from a RoutePlannerScreen.
            SessionController.getInstance().getCache().getLoader().setVehicle(component.getId());
            SessionController.getInstance().getRecorder().setParameter("vehicle", component.getId());
            ((RoutePlannerScreen) parent).updateVehicleLabel();
        }
        ActionDispatcher.getInstance().show(parent, true);
    }

    @Override
    public final boolean onKeyPress(char keyCode, int keycode, boolean long_) {
        // Key code 4 is handled as a tap on the right button, or on the left button when there is
        // no right one.
        if (keycode == 4) {
            (rightButton == null ? leftButton : rightButton).notifyListener();
            return true;
        }
        return super.onKeyPress(keyCode, keycode, long_);
    }
}

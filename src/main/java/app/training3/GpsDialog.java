package app.training3;

import app.metrics.InfoButton;
import app.panel.BasePanel;
import app.screen.ScreenInfo;
import app.screen.ScreenRegistry;
import app.tracking.TrackingController;
import app.ui.TextPanel;
import i18n.Translations;

/**
 * GPS status: the fields of the system screen "$gps" ("$gps2", with the stride length, when
 * recording indoors). A long press on a field picks another metric for it; its key
 * "infoButtonGPS_<screen>_<n>" brings the choice back here. The first button opens the GPS
 * settings ("gpsConfigDialog").
 */
public final class GpsDialog extends TextPanel {

    public GpsDialog() {
        super("gpsConfigDialog", Translations.getLine(185), Translations.getLine(189), Translations.getLine(73),
                new BasePanel());
        addFields(screen, TrackingController.getInstance().getMode() == 1 ? "$gps" : "$gps2", "infoButtonGPS_");
    }

    /**
     * Adds a field for each element of the system screen, placed by the screen's layout.
     */
    static void addFields(BasePanel panel, String screenId, String keyPrefix) {
        ScreenInfo info = ScreenRegistry.getInstance().find(screenId);
        panel.setLayout(info.getType());
        for (int i = 0; i < info.getElementCount(); i++) {
            panel.add(new InfoButton(keyPrefix + screenId + "_" + i));
        }
    }

    @Override
    public final boolean onKeyPress(char c, int keyCode, boolean longPress) {
        // Back acts as the back button.
        if (keyCode == 4) {
            secondaryButton.notifyListener();
            return true;
        }
        return super.onKeyPress(c, keyCode, longPress);
    }
}

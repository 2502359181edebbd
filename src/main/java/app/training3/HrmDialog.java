package app.training3;

import app.core.Component;
import app.panel.BasePanel;
import app.ui.TextPanel;
import i18n.Translations;

/**
 * Heart-rate and cadence sensor status: the fields of the system screen "$hrm", keyed
 * "infoButtonHRM_$hrm_<n>" so that a metric picked for one comes back here. The first button opens
 * the sensor settings ("hrmConfigDialog"); the second goes back to the data screen.
 */
public final class HrmDialog extends TextPanel {

    public HrmDialog() {
        super("hrmConfigDialog", Translations.getLine(834), Translations.getLine(845), Translations.getLine(73),
                new BasePanel());
        GpsDialog.addFields(screen, "$hrm", "infoButtonHRM_");
    }

    @Override
    public final void onComponent(Component source) {
        if (listener != null) {
            listener.onAction(source == primaryButton ? id : "", true);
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

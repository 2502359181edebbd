/*
 * Builds the main menu grid: the constructor passes a translated title to ItemGrid, then registers
 * each dialog entry with addItem(id, icon, label), in the order written. AppConfig.retryCount
 * decides three things: the label of the training log entry, whether reportsDialog is added (6 or
 * more), and whether the buy entry is added (exactly 4). At a value of 5 neither of the last two
 * entries appears.
 */
package app.training3;

import app.ui.ItemGrid;
import config.AppConfig;
import i18n.Translations;

/**
 * Menu with all dialogs
 */
public final class DialogsMenu extends ItemGrid {

    public DialogsMenu() {

        super(Translations.getLine(194));

        // The label key switches on the same threshold that gates reportsDialog below: 180 when
        // retryCount is at least 6, otherwise 450.
        addItem("trainingLogDialog", "tldl", Translations.getLine(AppConfig.retryCount >= 6 ? 180 : 450));
        addItem("trainingDialog", "trdl", Translations.getLine(181));
        addItem("navigateDialog", "nadl", Translations.getLine(182));
        addItem("voiceDialog", "vodl", Translations.getLine(183));
        addItem("onlineServicesDialog", "osdl", Translations.getLine(494));
        addItem("waypointsDialog", "wadl", Translations.getLine(59));

        addItem("heartRateZonesDialog", "hrzones", Translations.getLine(837));

        addItem("intervalTraining", "itvl", Translations.getLine(566));
        
        addItem("gpsDialog", "gpsdl", Translations.getLine(185));
        addItem("screensDialog", "scrdl", Translations.getLine(186));
        
        // Only Pro
        if (AppConfig.retryCount >= 6) {
            addItem("reportsDialog", "redl", Translations.getLine(193));
        }

        addItem("configurationDialog", "codl", Translations.getLine(189));
        
        if (AppConfig.retryCount == 4) {
            // Unlike most entries, this label and the changelog label are literal strings rather
            // than translated lines.
            addItem("buyProVersionDialog", "default_skin_icon_pro", "Get PRO|Version");
        }
        
        addItem("openChangelog", "dodl", "Changelog/|Update");
        
        addItem("aboutDialog", "adl", Translations.getLine(191));

        addItem("quitApplication", "quitApplication", Translations.getLine(192));
    }
}

/*
 * Builds a grid menu of dialog actions, each entry an action id, an icon key and a translated
 * label, added in display order. Two entries depend on AppConfig.retryCount: the share entry is
 * left out when it equals 4, and the training plan sync entry is left out when it equals 5.
 */
package app.routes;

import app.ui.ItemGrid;
import config.AppConfig;
import i18n.Translations;

public final class DialogMenu extends ItemGrid {

    public DialogMenu() {
        super(Translations.getLine(495));
        addItem("trackingDialog", "trcdl", Translations.getLine(187));
        this.addItem("downloadDialog", "cart", Translations.getLine(188));
        this.addItem("uploadAllDialog", "uadl", Translations.getLine(497));
        if (AppConfig.retryCount != 4) {
            this.addItem("shareDialog", "share", Translations.getLine(895));
        }
        this.addItem("findFriendsDialog", "fudl", Translations.getLine(499));
        this.addItem("findRoutesDialog", "frdl", Translations.getLine(498));
        this.addItem("findWikipediaDialog", "fwdl", Translations.getLine(542));
        this.addItem("searchPlace", "plac", Translations.getLine(638));
        if (AppConfig.retryCount != 5) {
            this.addItem("syncTrainingplanDialog", "stdl", Translations.getLine(522));
        }
        this.addItem("osmDownloadDialog", "madd", Translations.getLine(496));
    }
}

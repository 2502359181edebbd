/*
 * Builds a grid menu of share actions that stores the given profile as its value; the position
 * share entry appears only when the profile is null.
 */
package app.routes;

import app.training2.TrainingProfile;
import app.ui.ItemGrid;
import i18n.Translations;

public final class ShareMenu extends ItemGrid {

    public ShareMenu(TrainingProfile profile) {
        super(Translations.getLine(895));
        this.addItem("shareTrainingOnFacebook", "facebook", Translations.getLine(897));
        this.addItem("shareTrainingAsText", "training", Translations.getLine(896));
        if (profile == null) {
            this.addItem("sharePositionAsText", "usdl", Translations.getLine(898));
        }
        this.setValue(profile);
    }
}

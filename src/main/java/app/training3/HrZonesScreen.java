/*
 * Shows the heart-rate zones held by the session sink as a list of read-only text rows, with three
 * buttons that open edit prompts. The constructor reads the zones object once and builds the rows
 * from it in order: a header, one colored row per zone, the resting and maximum heart rate, a
 * section title, and finally the buttons. Row text is built once from the values read at that
 * moment. onComponent turns each button press into a PromptDialogItem prefilled with the current
 * value, unless the upgrade dialog takes over first.
 */
package app.training3;

import app.zalreto.ReportFormat;
import app.dialog.PromptDialogItem;
import app.heartrate.HeartRateZones;
import app.core.ActionDispatcher;
import app.core.Component;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.skin.Skin;
import app.text.TextFormat;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import i18n.Translations;

public final class HrZonesScreen extends PagedListView {

    /**
     * Zones object read once in the constructor; the edit prompts also take their initial values
     * from it.
     */
    HeartRateZones zones;
    
    // menu
    RulerWidget headerLabel;
    /**
     * Five rows, where index i shows zone i + 1.
     */
    RulerWidget[] zoneRows;
    /**
     * Each button's id, such as "editMinHR", is also used as the name of the prompt it opens.
     */
    Widget editMinHRButton;
    Widget editMaxHRButton;
    Widget editHRZonesButton;
    
    
    public HrZonesScreen() {
        super("hrmZones", Translations.getLine(836), "-", Translations.getLine(148), null);
        
        SessionController.getInstance();
        // The sink is read only here, so this screen keeps the zones object it got at
        // construction.
        zones = SessionController.getInstance().getSink().getHeartRateZones();
        
        String S;
        headerLabel = new RulerWidget("", null,
                TrackColors.appendColorName(836, new StringBuilder(), ":"));            
        zoneRows = new RulerWidget[5];
        editMinHRButton = new Widget("editMinHR", null,
                S = TextFormat.appendLocalized(840, new StringBuilder("<"), '>'));
        editMaxHRButton = new Widget("editMaxHR", null,
                S = TextFormat.appendLocalized(841, new StringBuilder("<"), '>'));
        editHRZonesButton = new Widget("editHRZones", null,
                S = TextFormat.appendLocalized(846, new StringBuilder("<"), '>'));
        
        // labels
        addItem(headerLabel);
        
        for (int i = 0; i < 5; i++)
        {
            StringBuilder sb = new StringBuilder();
            // Zones are numbered from 1, so i = 0 asks for zone 1 and yields text shaped like
            // "label: min - max bpm".
            String zoneText = sb.append(zones.getZoneLabel(i + 1))
                .append(": ")
                .append(zones.getZoneMinimum(i + 1))
                .append(" - ")
                .append(zones.getZoneMaximum(i + 1))
                .append(" bpm")
                .toString();
            zoneRows[i] = new RulerWidget("zone" + (i + 1), null, zoneText);
            // Each zone row takes its zone's color and is indented by 5, matching the resting and
            // maximum rows below.
            zoneRows[i].setTextColor(zones.getZoneColor(i + 1));
            zoneRows[i].setLeftOffset(5);
            addItem(zoneRows[i]);
        }
        // Empty rows act as spacers between sections.
        addItem(new RulerWidget("", null, ""));

        addItem(new RulerWidget("", null,
                TrackColors.appendColorName(843, new StringBuilder(), ":")));
        StringBuilder sb = new StringBuilder();
        // The localized resting-rate label plus the value; a resting rate of 60 gives a row ending
        // in ": 60 bpm".
        ReportFormat.appendLocalized(838, sb, ": ");
        S = sb
            .append(zones.getRestingHeartRate())
            .append(" bpm").toString();
        RulerWidget restingHrLabel = new RulerWidget("", null, S);
        restingHrLabel.setLeftOffset(5);
        restingHrLabel.setTextColor(Skin.getColor("labelFG"));
        addItem(restingHrLabel);
        
        sb = new StringBuilder();
        ReportFormat.appendLocalized(839, sb, ": ");
        S = sb.append(
                zones.getMaximumHeartRate()
                ).append(" bpm").toString();
        RulerWidget maximumHrLabel = new RulerWidget("", null, S);
        maximumHrLabel.setLeftOffset(5);
        maximumHrLabel.setTextColor(Skin.getColor("labelFG"));
        addItem(maximumHrLabel);
        
        addItem(new RulerWidget("", null, ""));

        // Title row for the button section; the three edit buttons follow it at the end of the
        // list.
        S = TrackColors.appendColorName(108, new StringBuilder(), ":");
        addItem(new RulerWidget("", null, S));
        
        // buttons
        addItem(editMinHRButton);
        addItem(editMaxHRButton);
        addItem(editHRZonesButton);
    }

    /**
     * Presses are matched by reference against the three button fields; anything else goes to the
     * superclass.
     */
    @Override
    public final void onComponent(Component component) 
    {
        if (component == editMinHRButton) {
            // When showUpgradeDialog returns true the press ends here and no prompt opens; the
            // same gate guards all three buttons.
            if (UpgradeDialog.showUpgradeDialog()) {
                return;
            }
            
            String name = editMinHRButton.getId();
            String title = Translations.getLine(840);
            // The minimum-HR prompt is prefilled with the resting heart rate, the same value shown
            // in the resting row.
            String value = String.valueOf(zones.getRestingHeartRate());
            Translations.getLine(148);
            // The prompt carries the button's id as its name, so the three prompts are told apart
            // by "editMinHR", "editMaxHR" or "editHRZones".
            PromptDialogItem prompt = new PromptDialogItem(name, title, value);
            ActionDispatcher.getInstance().show(prompt, true);
        } else if (component == editMaxHRButton) {
            if (UpgradeDialog.showUpgradeDialog()) {
                return;
            }
            
            String name = editMaxHRButton.getId();
            String title = Translations.getLine(841);
            String value = String.valueOf(zones.getMaximumHeartRate());
            Translations.getLine(148);
            PromptDialogItem prompt = new PromptDialogItem(name, title, value);
            ActionDispatcher.getInstance().show(prompt, true);
        } else if (component == editHRZonesButton) {
            if (UpgradeDialog.showUpgradeDialog()) {
                return;
            }
            
            String name = editHRZonesButton.getId();
            String title = Translations.getLine(846);
            // Zones are edited as one string from getZoneHeartRatesString; String.valueOf turns a
            // null result into the text "null".
            String value = String.valueOf(zones.getZoneHeartRatesString());
            Translations.getLine(148);
            PromptDialogItem prompt = new PromptDialogItem(name, title, value);
            ActionDispatcher.getInstance().show(prompt, true);
        } else {
            super.onComponent(component);
        }
    }

}

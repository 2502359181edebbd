/*
 * Builds a settings list for the diagram view: four option selectors and two check boxes, each
 * preloaded from the session's user profile under a fixed key. This screen writes the choices back
 * only when the left button is pressed. onComponent then stores all six under the same keys as
 * strings, asks the owning DiagramScreen to reload its settings and returns to the parent screen.
 * The back key goes through the same left-button path, and timeRangeSeconds maps a stored
 * time-range index to seconds.
 */
package app.settings3;

import app.account.UserProfile;
import app.text.Localizer;
import app.map.ui.DiagramScreen;
import app.select.CheckBoxWidget;
import app.select.SelectButton;
import app.session.SessionController;
import app.ui.PagedListView;
import app.util.UnitFormat;
import i18n.Translations;
import app.core.ActionDispatcher;
import app.core.Component;

public final class DiagramConfigScreen extends PagedListView
{
    /**
     * Filled lazily by timeRangeSeconds; its seven entries line up with the seven time-range
     * options built in the constructor.
     */
    static int[] TIME_RANGE_SECONDS;
    
    SelectButton xTypeChoice;
    SelectButton yTypeChoice;
    SelectButton xRangeTimeChoice;
    SelectButton xRangeDistanceChoice;
    CheckBoxWidget followCheckbox = new CheckBoxWidget("", Translations.getLine(69));
    CheckBoxWidget autoscaleCheckbox = new CheckBoxWidget("", Translations.getLine(70));
    /**
     * Screen notified after saving so it can pick up the new values; may be null, which skips the
     * reload.
     */
    DiagramScreen listener3;

    @Override
    public boolean onKeyPress(char keyId, int keyCode, boolean isRepeat)
    {
        // 4 = back key
        if (keyCode == 4 && this.leftButton != null)
        {
            // Pressing back acts exactly like the left button, so the settings are saved before
            // leaving rather than dropped.
            this.leftButton.notifyListener();
            return true; // event handled
        }
        return super.onKeyPress(keyId, keyCode, isRepeat);
    }

    public DiagramConfigScreen(DiagramScreen pListener)
    {
        super("", Translations.getLine(64), "-", Translations.getLine(148), null);
        this.listener3 = pListener;

        UserProfile recorder = SessionController.getInstance().getRecorder();

        String[] xTypes = { Translations.getLine(22), Translations.getLine(86) };
        // Each selector starts at the index stored under its key, or 0 when nothing is stored yet;
        // onComponent saves to these same keys.
        xTypeChoice = new SelectButton("", Translations.getLine(93), xTypes, recorder.getInt("diagramXTypeInt", 0));
        addItem(xTypeChoice);

        String[] yTypes = { Translations.getLine(63), Translations.getLine(25), Translations.getLine(641), Translations.getLine(652), Translations.getLine(642),
            Translations.getLine(386), Translations.getLine(330) };
        yTypeChoice = new SelectButton("", Translations.getLine(65), yTypes, recorder.getInt("diagramYTypeInt", 0));
        addItem(yTypeChoice);

        // Seven entries; index 6 is the open-ended option that timeRangeSeconds maps to
        // Integer.MAX_VALUE, so the order here must match that table.
        String[] xRangeTimes =
        {
            Localizer.format(66, new StringBuilder("1 ")),
            Localizer.format(66, new StringBuilder("2 ")),
            Localizer.format(66, new StringBuilder("3 ")),
            Localizer.format(66, new StringBuilder("5 ")),
            Localizer.format(66, new StringBuilder("15 ")),
            Localizer.format(66, new StringBuilder("30 ")),
            Translations.getLine(67)
        };
        xRangeTimeChoice = new SelectButton("", Translations.getLine(68), xRangeTimes, recorder.getInt("diagramXRangeTimeInt", 0));
        addItem(xRangeTimeChoice);

        // Nine distance options, each a number followed by the unit label; only the index is
        // stored, so reordering this array changes what saved indexes mean.
        String[] xRangeDistances =
        {
            new StringBuilder("0.25 ").append(UnitFormat.distanceUnitLabel()).toString(),
            new StringBuilder("0.5 ").append(UnitFormat.distanceUnitLabel()).toString(),
            new StringBuilder("1.0 ").append(UnitFormat.distanceUnitLabel()).toString(),
            new StringBuilder("2.0 ").append(UnitFormat.distanceUnitLabel()).toString(),
            new StringBuilder("3.0 ").append(UnitFormat.distanceUnitLabel()).toString(),
            new StringBuilder("5.0 ").append(UnitFormat.distanceUnitLabel()).toString(),
            new StringBuilder("10.0 ").append(UnitFormat.distanceUnitLabel()).toString(),
            new StringBuilder("20.0 ").append(UnitFormat.distanceUnitLabel()).toString(),
            Translations.getLine(67)
        };
        xRangeDistanceChoice = new SelectButton("", Translations.getLine(94), xRangeDistances, recorder.getInt("diagramXRangeDistanceInt", 0));
        addItem(xRangeDistanceChoice);

        // Follow defaults to on and autoscale to off when the profile has no stored value.
        followCheckbox.setChecked2(recorder.getBoolean("diagramFollowBool", true));
        addItem(followCheckbox);
        autoscaleCheckbox.setChecked2(recorder.getBoolean("diagramAutoscaleBool", false));
        addItem(autoscaleCheckbox);
    }

    public static int timeRangeSeconds(int idx)
    {
        if (TIME_RANGE_SECONDS == null)
        {
            // Each of the first six entries is sixty times the number in the matching option
            // label, e.g. the "5 " option at index 3 gives 300.
            TIME_RANGE_SECONDS = new int[7];
            TIME_RANGE_SECONDS[0] = 60;
            TIME_RANGE_SECONDS[1] = 120;
            TIME_RANGE_SECONDS[2] = 180;
            TIME_RANGE_SECONDS[3] = 300;
            TIME_RANGE_SECONDS[4] = 900;
            TIME_RANGE_SECONDS[5] = 1800;
            // The last option gets the largest int instead of a finite span.
            TIME_RANGE_SECONDS[6] = Integer.MAX_VALUE;
        }
        // An index outside 0..6 throws ArrayIndexOutOfBoundsException.
        return TIME_RANGE_SECONDS[idx];
    }

    @Override
    public void onComponent(Component component)
    {
        if (component == leftButton)
        {
            UserProfile recorder = SessionController.getInstance().getRecorder();
            // Indexes and booleans are written as strings through concatenation, e.g. "3" or
            // "true".
            recorder.setParameter("diagramXTypeInt", "" + xTypeChoice.getSelectedIndex());
            recorder.setParameter("diagramYTypeInt", "" + yTypeChoice.getSelectedIndex());
            recorder.setParameter("diagramXRangeTimeInt", "" + xRangeTimeChoice.getSelectedIndex());
            recorder.setParameter("diagramXRangeDistanceInt", "" + xRangeDistanceChoice.getSelectedIndex());
            recorder.setParameter("diagramFollowBool", "" + followCheckbox.isChecked());
            recorder.setParameter("diagramAutoscaleBool", "" + autoscaleCheckbox.isChecked());

            if (listener3 != null)
            {
                // The reload runs after all six parameters are written, so the diagram sees the
                // complete new set.
                listener3.loadSettings();
            }

            // back
            if (parent != null)
            {
                ActionDispatcher.getInstance().show(parent, true);
            }
            else
            {
                // Without a parent screen, the base class handles the left button instead.
                super.onComponent(component);
            }
        }
        else if (component == upButton || component == downButton)
        {
            // Only paging is delegated; any other component, such as a selector or check box, is
            // ignored here.
            super.onComponent(component);
        }
    }
}

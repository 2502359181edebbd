/*
 * Lists the session's sports sorted by translated name, in two modes. Select mode preselects the
 * current sport, ends with a remove entry and has buttons to add a sport or return to the parent.
 * Remove mode's left button goes back to select mode. The two modes open each other as new
 * SportMenu instances that keep the same parent. Adding a sport first passes through
 * UpgradeDialog.
 */
package app.training3;

import activity.ActivityList;
import app.core.ActionDispatcher;
import app.core.Component;
import app.dialog.PromptDialogItem;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.text.Strings;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import app.widget.BaseButton;
import i18n.Translations;

import java.util.Collections;
import java.util.Vector;

public final class SportMenu extends PagedListView {

    boolean removeMode;

    public SportMenu(boolean removeMode) {

        // The view name ends in "Remove" or "Select" by mode. Remove mode passes no right button
        // label.
        super(android.support.v4.media.i_2.a("sport").append(removeMode ? "Remove" : "Select").toString(),
                removeMode ? Translations.getLine(90) :
                        Translations.getLine(87), "-",
                removeMode ? Translations.getLine(88) : Translations
                        .getLine(89),
                removeMode ? null : Translations
                        .getLine(88));

        this.removeMode = removeMode;

        ActivityList al = SessionController.getInstance().getSensorHub();

        for (String name : (Iterable<String>) al) {
            String icon = Strings.concat("sp_", name);
            // Sports whose preference is disabled use the default icon instead of their own.
            if (!al.isPreferenceEnabled(name))
                icon = "sp_default";

            Widget m = new Widget(name, icon, al.translate(name));

            addItem(m);
        }

        // Sorting runs before the preselection loop, so the index it finds matches the sorted
        // order.
        Collections.sort(items, new ItemNameComparator());

        if (!removeMode) {
            // The session sink's sport id is compared with each item id to find the current
            // selection.
            String oldSelection = SessionController.getInstance().getSink().sport;

            int count = 0;
            for (BaseButton b : (Vector<BaseButton>) items) {
                if (b instanceof Widget) {
                    Widget i = (Widget) b;
                    if (i.getId().equals(oldSelection)) {
                        setSelectedIndex(count);
                        setTopIndex(count);

                        // The list scrolls so the match sits two rows below the top when possible,
                        // for example a match at 5 sets the top index to 3, while matches at 0 or
                        // 1 keep top at the match.
                        if (topIndex >= 2)
                            setTopIndex(topIndex - 2);
                    }
                }
                count++;
            }

            addItem(new RulerWidget("", null, ""));

            // The remove entry is added only in select mode and is recognised later by its
            // "_remove_" id.
            Widget i = new Widget("_remove_", "del", TrackColors.appendColorName(90,
                    android.support.v4.media.i_2.a("<"), ">"));

            addItem(i);

        }
    }

    @Override
    public final void onComponent(Component _component) {

        if (removeMode) {
            if (_component == leftButton) {
                app.ui.Widget i = new SportMenu(false);
                // The new menu keeps this menu's parent, so its return button goes to the same
                // screen.
                i.setParent(parent);

                ActionDispatcher.getInstance().show(i, true);

                return;
            }
        } else {

            if ("_remove_".equals(_component.getId())) {
                app.ui.Widget i = new SportMenu(true);
                i.setParent(parent);

                ActionDispatcher.getInstance().show(i, true);

                return;
            }

            if (_component == leftButton) {

                if (UpgradeDialog.showUpgradeDialog()) return;

                ActionDispatcher dispatcher = ActionDispatcher.getInstance();
                String title = Translations.getLine(91);
                Translations.getLine(148);
                // The prompt is identified only by its "newSport" id and has no parent set here.
                dispatcher.show(new PromptDialogItem("newSport", title, ""), true);
                return;
            }

            if (_component == rightButton && parent != null) {
                ActionDispatcher.getInstance().show(parent, true);
                return;
            }
        }

        super.onComponent(_component);
    }

    @Override
    public final boolean onKeyPress(char c, int key_code, boolean up) {
        if (key_code == 4) {
            // Key code 4 presses the right button, or the left button when there is no right one;
            // this assumes at least one button exists.
            BaseButton b = rightButton != null ? rightButton : leftButton;
            b.notifyListener();
            return true;
        }

        return super.onKeyPress(c, key_code, up);
    }

}

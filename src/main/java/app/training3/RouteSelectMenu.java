/*
 * Pageable list of stored routes that can be filtered by a case-insensitive name search.
 * loadRoutes rebuilds every entry from the route directory, so the constructor and setSearchFilter
 * both call it. The mode checkbox always comes first. A tapped route either becomes the route of a
 * parent TrainingPlanItemScreen, or is loaded on a RouteLoadThread while a progress dialog shows.
 * The left button opens a prompt for the filter text, and the right button clears the parent plan
 * item's route.
 */
package app.training3;

import app.zalreto.ReportFormat;
import app.core.ActionDispatcher;
import app.core.Component;
import app.dialog.ProgressDialogHelper;
import app.dialog.PromptDialogItem;
import route.RouteDirectory;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.Widget;
import app.ui.PagedListView;
import app.widget.BaseButton;
import i18n.Translations;

import java.io.File;
import java.util.Vector;

public final class RouteSelectMenu extends PagedListView {

    /**
     * Null means no filter; setSearchFilter turns an empty string into null.
     */
    String searchFilter;
    /**
     * Kept as a field because it is re-added first on every reload and RouteLoadThread reads its
     * checked state.
     */
    CheckBoxWidget modeItem = new CheckBoxWidget("_mode_", Translations.getLine(511));

    private void loadRoutes() {

        // Rebuilding starts from empty, so repeated calls never duplicate entries.
        items.clear();
        itemCount = 0;

        addItem(modeItem);

        RouteDirectory routeDir = new RouteDirectory();

        String sf = this.searchFilter;
        // Lowered once here so each route name only needs lowering inside the loop.
        if (sf != null)
            sf = sf.toLowerCase();

        for (String path : (Vector<String>) routeDir.listRoutes()) {
            File dir = new File(path);

            String name = dir.getName();

            if (searchFilter != null) {
                if (!(name.toLowerCase().contains(sf))) {
                    continue;
                }
            }

            String ext;

            // Splits the file name at its last dot, for example "morning.gpx" gives the label
            // "morning" and the tag "GPX". Requiring pos > 0 means a name that starts with its
            // only dot, such as ".run", keeps its full name and gets no tag.
            int pos = name.lastIndexOf('.');
            if (pos > 0) {
                ext = name.substring(pos + 1);
                name = name.substring(0, pos);
            } else {
                ext = null;
            }

            // The id stays the full file name with its extension, and later taps pass that id on
            // as the route name.
            Widget mi = new Widget(dir.getName(), ext != null ? ext.toUpperCase() : null, name);
            addItem(mi);
        }

        if (searchFilter != null) {
            StringBuilder b = new StringBuilder();
            ReportFormat.appendLocalized(506, b, ": ");
            b.append(searchFilter);
            String txt = b.toString();
            addItem(new RulerWidget("", null, txt));
        }

        // A count of 1 means the mode checkbox is the only entry, so no route was added and the
        // empty-list note is shown.
        if (itemCount == 1) {
            String txt = Translations.getLine(510);
            addItem(new RulerWidget("", null, txt));
        }

    }

    public RouteSelectMenu() {
        super("routeSelect", Translations.getLine(165), "",
                Translations.getLine(506), Translations
                .getLine(88));

        loadRoutes();
    }

    /**
     * An empty string counts the same as null, so an empty search shows every route.
     */
    public final void setSearchFilter(String s) {
        if (s != null)
            if (s.length() == 0)
                s = null;

        searchFilter = s;

        loadRoutes();
    }

    @Override
    public final void onComponent(Component _component) {

        if (_component == modeItem)
            return;

        // The navigation buttons are skipped here so they are not taken for route taps, since they
        // are BaseButtons too; they reach the checks further down.
        if (_component == leftButton || _component == rightButton
                || _component == upButton || _component == downButton)
            ;
        else if (_component instanceof BaseButton) {
            // Opened from a TrainingPlanItemScreen, a tapped route becomes the plan item's route
            // instead of being loaded.
            if (parent != null)
                if (parent instanceof TrainingPlanItemScreen) {
                    ((TrainingPlanItemScreen) parent).setNotes(((BaseButton) _component)
                            .getId());
                    ActionDispatcher.getInstance().show(parent, true);
                    return;
                }

            // The progress dialog is shown before the thread starts; RouteLoadThread itself does
            // not dismiss it.
            ProgressDialogHelper.showProgress();
            String routeName = ((BaseButton) _component).getId();
            Thread t = new RouteLoadThread(this, routeName);
            t.start();
            return;
        }

        if (_component == leftButton) {

            String title = Translations.getLine(505);
            // The prompt is pre-filled with the current filter, which may be null, and gets this
            // menu as its parent.
            String f = searchFilter;
            Translations.getLine(148);

            PromptDialogItem al = new PromptDialogItem(
                    "setSelectRouteDialogSearchFilter", title, f);
            al.setParent(this);

            ActionDispatcher.getInstance().show(al, true);

            return;
        }

        // Clears the parent plan item's route and returns to it.
        if (_component == rightButton && parent != null) {
            if (parent instanceof TrainingPlanItemScreen) {
                ((TrainingPlanItemScreen) parent).setNotes("");
                ActionDispatcher.getInstance().show(parent, true);
                return;
            }
        }

        super.onComponent(_component);
    }

    @Override
    public final boolean onKeyPress(char c, int key_code, boolean up) {
        // Key code 4 triggers the left button, which opens the search prompt, when that button
        // exists.
        if (key_code == 4 && leftButton != null) {
            leftButton.notifyListener();
            return true;
        }

        return super.onKeyPress(c, key_code, up);
    }

}

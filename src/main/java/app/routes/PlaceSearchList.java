/*
 * Runs a place search for the given text and lists each result as a button whose id is its index
 * in the shared result vector. Query and results are cached in static fields, so a new list built
 * with the same String object reuses the earlier results without searching again. Selecting a
 * result opens a PlaceDetailDialog parented to this list. The left button opens a prompt prefilled
 * with the last query.
 */
package app.routes;

import java.util.Enumeration;
import java.util.Vector;

import app.dialog.PromptDialogItem;
import app.select.RulerWidget;
import app.select.Widget;
import app.ui.PagedListView;
import app.ui.widgets.ProgressBar;
import app.upload.DownloadableRoute;
import app.waypoints.PlaceFinder;
import i18n.Translations;
import app.core.ActionDispatcher;
import app.core.Component;

public final class PlaceSearchList extends PagedListView {

    /**
     * Both statics are shared by all instances; onComponent indexes lastResults, so it must still
     * hold the vector the items were built from.
     */
    public static String lastQuery;
    static Vector lastResults; // results from last query
    String errorMessage;

    public PlaceSearchList(String text) {
        super("", Translations.getLine(633), "-", Translations.getLine(634), Translations.getLine(73));
        PlaceFinder finder = new PlaceFinder(new ProgressBar());
        if (lastResults == null || lastQuery == null || lastQuery != text) {
            lastQuery = text;
            lastResults = finder.search(text);
        }
        int n = 0;
        // A null vector means the search failed, and the finder's error is kept for
        // getErrorMessage. An empty vector adds no items and keeps no error. In both cases n stays
        // 0 and a single translated ruler row is added.
        if (lastResults != null) {
            for (Enumeration e = lastResults.elements(); e.hasMoreElements(); n++) {
                DownloadableRoute r = (DownloadableRoute) e.nextElement();
                String title = r.name;
                title = title + ", " + r.description;
                addItem(new Widget("" + n, "plac", title));
            }
        }
        else {
            this.errorMessage = finder.getErrorMessage();
        }
        if (n == 0) {
            addItem(new RulerWidget("", null, Translations.getLine(510)));
        }
    }

    @Override
    public void onComponent(Component c) {
        // A Widget click is treated as a result item: its id parses back to the index, e.g. id "2"
        // picks the third element of lastResults.
        if (c instanceof Widget) {
            String id = c.getId();
            int n = Integer.parseInt(id);
            DownloadableRoute placeInfo = (DownloadableRoute) lastResults.elementAt(n);
            PlaceDetailDialog pdd = new PlaceDetailDialog(placeInfo);
            pdd.setParent(this);
            ActionDispatcher.getInstance().show(pdd, true);
            return;
        }
        if (c == leftButton) {
            String pp = Translations.getLine(632);
            String defaultAnswer = lastQuery;
            String id = Translations.getLine(148);
            // The prompt carries the action "searchPlaceDo", with the last query as its default
            // answer.
            PromptDialogItem pd = new PromptDialogItem("searchPlaceDo", pp, defaultAnswer);
            ActionDispatcher.getInstance().show(pd, true);
        }
        else {
            super.onComponent(c);
        }
    }

    @Override
    public boolean onKeyPress(char c, int code, boolean longPress) {
        if (code == 4) {
            if (this.rightButton != null) {
                this.rightButton.notifyListener();
                return true;
            }
        }
        return super.onKeyPress(c, code, longPress);
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}

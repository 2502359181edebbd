/*
 * Lists the user's screens with rendered thumbnails, in two modes. The normal mode lists only
 * visible screens and opens the one tapped. Edit mode lists all non-system screens and adds child
 * buttons to favourite, reorder or edit each one. Every reorder rebuilds the menu from
 * ScreenRegistry and saves it. Each mode's left button switches to the other mode, and in edit
 * mode the left button also adds a new screen. Edit actions other than opening the editor first go
 * through UpgradeDialog, which can stop them.
 */
package app.training3;

import android.graphics.Bitmap;

import app.bitmap.BitmapDrawer;
import app.core.ActionDispatcher;
import app.core.Component;
import app.main.MainController;
import app.map.ui.MapScreen;
import app.screen.ScreenInfo;
import app.screen.ScreenRegistry;
import app.select.Widget;
import app.settings3.ScreenEditor;
import app.text.Strings;
import app.ui.PagedListView;
import app.widget.ToggleButton;
import i18n.Translations;

import java.util.List;

public final class ScreenMenu extends PagedListView {

    boolean editMode;

    public ScreenMenu(boolean editMode) {

        super("screensDialogV2", Translations.getLine(535), "",
                Translations.getLine(editMode ? 89 : 534),
                Translations.getLine(73));

        this.editMode = editMode;

        setItemHeight(70);

        MainController.getInstance().getCurrentScreen().setEnabled(true);

        List<ScreenInfo> list = ScreenRegistry.getInstance().getScreens();

        // System screens are never listed; hidden screens are listed only in edit mode so they can
        // be shown again.
        for (ScreenInfo info : list) {

            if (info.isSystemScreen())
                continue;

            if (!editMode && !info.isVisible())
                continue;

            String id = info.getId();

            String title = info.getTitle();
            // A title wrapped in angle brackets loses its first and last characters, for example
            // "<Run>" becomes "Run", and any '|' becomes a space.
            if (title.startsWith("<"))
                title = title.substring(1, title.length() - 1);
            title = title.replace('|',' ');

            // The id prefix "userScreen_" is 11 characters long, which is why onComponent takes
            // substring(11) to get the screen id back.
            Widget item_1 = new Widget(Strings.concat("userScreen_", id), "atr", title);
            item_1.setLeftOffset(2);

            if (!editMode)
                item_1.setTextStyle(1);

            item_1.setTextScale(0.22f);

            if  (editMode) {
                // The star child must be added first, because the fav handler updates the icon
                // through getFirstChild.
                item_1.addChild(new ToggleButton("fav", info.isVisible() ? "ex_star_filled" : "ex_star",
                        null));
                item_1.addChild(new ToggleButton("up", "ex_up", null));
                item_1.addChild(new ToggleButton("down", "ex_down", null));
                item_1.addChild(new ToggleButton("edit", "ex_edit", null));
            }

            // The thumbnail is made by laying out the real screen at full display size and
            // rendering it to a bitmap.
            MapScreen mapscreen = MainController.getInstance().getScreen(id);
            mapscreen.layout(0, 0, ActionDispatcher.getWidth(), ActionDispatcher.getHeight());

            Bitmap bitmap = mapscreen.render(false);

            item_1.setIcon(new BitmapDrawer(bitmap));

            addItem(item_1);
        }

    }

    @Override
    public final void onComponent(Component _component) {

        String name = _component.getId();

        String screenId = null;

        if (name != null)
            if (name.startsWith("userScreen")) {
                // For example "userScreen_abc" gives screenId "abc". A name starting with
                // "userScreen" but shorter than 11 characters would throw here.
                screenId = name.substring(11);
            }

        if (editMode) {
            if (_component == leftButton) {

                if (UpgradeDialog.showUpgradeDialog()) return;

                // The new screen is added to the registry and registered with the main controller
                // before the editor opens on its id.
                ScreenInfo screen = new ScreenInfo(null, "Screen","3h+2x3", new String[]{"empty"}, true);

                ScreenRegistry.getInstance().add(screen);
                MainController.getInstance().registerScreen(screen);

                ScreenEditor e = new ScreenEditor(screen.getId(), true, true);

                ActionDispatcher.getInstance().show(e, true);

                return;
            }

            if (_component == rightButton) {
                ScreenMenu m = new ScreenMenu(false);

                ActionDispatcher.getInstance().show(m, true);

                return;
            }

            if (name != null)
                if (name.startsWith("userScreen")) {
                    Widget i = (Widget) _component;

                    // getSelectedName tells which child toggle was tapped; null means the item
                    // body was tapped.
                    String button = i.getSelectedName();
                    if (button != null) {

                        if ("fav".equals(button)) {

                            if (UpgradeDialog.showUpgradeDialog()) return;

                            ScreenInfo screen = ScreenRegistry.getInstance().find(screenId);
                            if (screen != null) {
                                boolean newValue = !screen.isVisible();
                                // the last visible screen cannot be hidden
                                if (!newValue)
                                    if (ScreenRegistry.getInstance().countVisible() <= 1)
                                        newValue = true;
                                screen.setVisible(newValue);
                                ScreenRegistry.getInstance().save();

                                // Only the star icon is swapped, with no rebuild, because the list
                                // order is unchanged.
                                i.getFirstChild().loadImages(newValue ? "ex_star_filled" : "ex_star");
                            }

                            return;
                        }

                        if ("up".equals(button)) {

                            if (UpgradeDialog.showUpgradeDialog()) return;

                            if (screenId != null) {
                                ScreenRegistry.getInstance().moveUp(screenId);
                                ScreenRegistry.getInstance().save();

                                // The list is rebuilt from the saved order and then the moved
                                // screen is selected again by its item name, so the selection
                                // follows it.
                                PagedListView item = new ScreenMenu(true);
                                ActionDispatcher.getInstance().show(item, true);
                                item.selectByName(name);

                            }

                            return;
                        }

                        if ("down".equals(button)) {

                            if (UpgradeDialog.showUpgradeDialog()) return;

                            if (screenId != null) {
                                ScreenRegistry.getInstance().moveDown(screenId);
                                ScreenRegistry.getInstance().save();

                                PagedListView item = new ScreenMenu(true);
                                ActionDispatcher.getInstance().show(item, true);
                                item.selectByName(name);
                            }

                            return;
                        }

                        if ("edit".equals(button)) {
                            if (screenId != null) {
                                app.ui.Widget e = new ScreenEditor(screenId, false, true);
                                // The editor gets this menu as its parent.
                                e.setParent(this);
                                ActionDispatcher.getInstance().show(e, true);
                            }

                            return;
                        }

                    } else {
                        // Tapping the item body outside the child buttons opens the screen, as in
                        // normal mode.
                        if (screenId != null)
                            MainController.getInstance().openScreen(screenId);
                    }
                    return;
                }

        } else {
            if (_component == leftButton) {
                ScreenMenu i = new ScreenMenu(true);

                ActionDispatcher.getInstance().show(i, true);

                return;
            }

            // In normal mode, tapping a screen item opens it. Any component, including those, is
            // then also passed to the superclass.
            if (name != null)
                if (screenId != null)
                    MainController.getInstance().openScreen(screenId);
        }

        super.onComponent(_component);
    }

}

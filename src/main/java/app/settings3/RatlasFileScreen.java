/*
 * Detail screen for a map stored as a .ratlas file in the image directory. The constructor first
 * loads that file into mapInfo with AtlasLoader, then shows name, file name, zoom range and file
 * size rows plus a delete row. The delete row only opens a confirmation dialog; deleteFile removes
 * the file and reinitializes MapSourceRegistry. ratlasFile builds the path from mapInfo.name each
 * time it is called.
 */
package app.settings3;

import app.core.ActionDispatcher;
import app.core.Component;
import app.map.AtlasLoader;
import app.map.MapImage;
import app.map.MapSourceInfo;
import app.map.MapSourceRegistry;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.Widget;
import app.tracking2.TrackColors;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import i18n.Translations;
import java.io.File;

public final class RatlasFileScreen extends PagedListView {

    MapSourceInfo mapInfo;
    Widget deleteItem;

    public RatlasFileScreen(MapSourceInfo mapInfo) {
        super("updateMapItems",
              Translations.getLine(53),
              "-",
              Translations.getLine(148),
              null);
        this.mapInfo = mapInfo;

        // Read the .ratlas file of this map
        AtlasLoader loader = new AtlasLoader();
        // This must run before the rows below read mapInfo's zoom range; the loader is closed
        // straight after.
        loader.load(this.ratlasFile().getPath(), this.mapInfo);
        loader.close();

        RulerWidget header = new RulerWidget("", null,
                TrackColors.appendColorName(106, new StringBuilder(), ":"));
        header.setTextStyle(1);
        this.addItem(header);
        RulerWidget value = new RulerWidget("", null, mapInfo.name);
        value.setLeftOffset(ActionDispatcher.dp(15));
        value.setTextColor(-16777216);
        this.addItem(value);

        header = new RulerWidget("", null,
                TrackColors.appendColorName(809, new StringBuilder(), ":"));
        header.setTextStyle(1);
        this.addItem(header);
        value = new RulerWidget("", null, mapInfo.name);
        value.setLeftOffset(ActionDispatcher.dp(15));
        value.setTextColor(-16777216);
        this.addItem(value);

        header = new RulerWidget("", null,
                TrackColors.appendColorName(810, new StringBuilder(), ":"));
        header.setTextStyle(1);
        this.addItem(header);
        value = new RulerWidget("", null,
                android.support.v4.media.h_2.c(new StringBuilder(), mapInfo.name, ".ratlas"));
        value.setLeftOffset(ActionDispatcher.dp(15));
        value.setTextColor(-16777216);
        this.addItem(value);

        header = new RulerWidget("", null,
                TrackColors.appendColorName(811, new StringBuilder(), ":"));
        header.setTextStyle(1);
        this.addItem(header);
        value = new RulerWidget("", null,
                android.support.v4.media.i_2.a("").append(mapInfo.minZoom).append(" - ").append(mapInfo.maxZoom).toString());
        value.setLeftOffset(ActionDispatcher.dp(15));
        value.setTextColor(-16777216);
        this.addItem(value);

        // File.length returns 0 for a missing file, in which case the size row shows "0 KB".
        long fileSize = this.ratlasFile().length();

        header = new RulerWidget("", null,
                TrackColors.appendColorName(812, new StringBuilder(), ":"));
        header.setTextStyle(1);
        this.addItem(header);
        String sizeStr;
        // Truncating division, as in OfflineMapScreen.formatBytes: 3,000,000 bytes gives 2929 KB,
        // which is then shown as 2 MB.
        int kb = (int)(fileSize / 1024L);
        if (kb < 1024) {
            sizeStr = String.valueOf(kb) + " KB";
        } else {
            kb /= 1024;
            sizeStr = String.valueOf(kb) + " MB";
        }
        value = new RulerWidget("", null, sizeStr);
        value.setLeftOffset(ActionDispatcher.dp(15));
        value.setTextColor(-16777216);
        this.addItem(value);

        this.deleteItem = new Widget("", null,
                TrackColors.appendColorName(133, android.support.v4.media.i_2.a("<"), ">"));
        this.addItem(this.deleteItem);
    }

    /**
     * The path is made from the image directory, File.separatorChar, mapInfo.name and ".ratlas"; a
     * new File is built on every call.
     */
    final File ratlasFile() {
        return new File(android.support.v4.media.h_2.c(android.support.v4.media.i_2.a(MapImage.getImageDirectory())
                .append(File.separatorChar), this.mapInfo.name, ".ratlas"));
    }

    @Override
    public final void onComponent(Component component) {
        if (component == this.deleteItem) {
            // The confirmation text has $f replaced by the map name plus ".ratlas"; the dialog
            // gets this screen as parent.
            MenuScreen dialog = new MenuScreen(2,
                    "deleteRatlasFile",
                    Translations.getLine(133),
                    Translations.getLine(813)
                            .replace("$f", this.mapInfo.name + ".ratlas"));
            dialog.setParent(this);
            ActionDispatcher.getInstance().show(dialog, true);
            return;
        }

        // Checkbox events keep the screen open; any other component returns to the parent or
        // notifies the listener with this screen's id.
        if (component instanceof CheckBoxWidget) {
            return;
        }

        if (this.parent != null) {
            ActionDispatcher.getInstance().show(this.parent, true);
        } else if (this.listener != null) {
            this.listener.onAction(this.id, true);
        }
    }

    /** Delete the .ratlas file and reinitialize the map source registry. */
    public final void deleteFile() {
        // The boolean result of delete is not checked; the registry is reinitialized in either
        // case.
        this.ratlasFile().delete();
        MapSourceRegistry.reinitialize();
    }

    @Override
    public final boolean onKeyPress(char key, int keyCode, boolean shiftDown) {
        if (keyCode == 4) {
            // Trigger left button (finish) for BACK key
            if (this.leftButton != null) {
                this.leftButton.notifyListener();
                return true;
            }
        }
        return super.onKeyPress(key, keyCode, shiftDown);
    }
}

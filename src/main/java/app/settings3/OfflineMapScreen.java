/*
 * Detail screen for one map source's tile cache. The constructor lays out label-and-value rows
 * from the MapSourceInfo, a size row that starts as "???", and three action rows. onComponent asks
 * for confirmation before emptying, starts MeasureCacheThread to fill in the size, and for the
 * reset row returns to the parent before starting CacheResetTask. startScan starts
 * ScanCacheDirectoryThread. Both cache workers read mapInfo, format with formatBytes and write
 * fileSizeLabel through this screen.
 */
package app.settings3;

import app.core.ActionDispatcher;
import app.core.Component;
import app.dialog.ProgressDialogHelper;
import app.map.MapSourceInfo;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.Widget;
import app.tracking2.TrackColors;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import i18n.Translations;

public final class OfflineMapScreen extends PagedListView {

    /**
     * The worker threads read dirName from it; the constructor uses its name and zoom range.
     */
    MapSourceInfo mapInfo;
    /**
     * Shows "???" until a worker thread replaces the text with size and file count.
     */
    RulerWidget fileSizeLabel;
    Widget scanItem;
    Widget emptyItem;
    Widget resetItem;

    public OfflineMapScreen(MapSourceInfo mapInfo) {
        super("updateMapItems",
              Translations.getLine(53),
              "-",
              Translations.getLine(148),
              null);
        this.mapInfo = mapInfo;

        RulerWidget header = new RulerWidget("", null,
                TrackColors.appendColorName(106, new StringBuilder(), ":"));
        header.setTextStyle(1);
        this.addItem(header);
        // Each value row is indented 15 dp under its header; the same pattern repeats for every
        // following pair.
        RulerWidget value = new RulerWidget("", null, mapInfo.name);
        value.setLeftOffset(ActionDispatcher.dp(15));
        value.setTextColor(-16777216);
        this.addItem(value);

        header = new RulerWidget("", null,
                TrackColors.appendColorName(809, new StringBuilder(), ":"));
        header.setTextStyle(1);
        this.addItem(header);
        // Shows mapInfo.name again, under a different header.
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
        // Joins minZoom and maxZoom with " - ", so 8 and 16 give "8 - 16".
        value = new RulerWidget("", null,
                android.support.v4.media.i_2.a("").append(mapInfo.minZoom).append(" - ").append(mapInfo.maxZoom).toString());
        value.setLeftOffset(ActionDispatcher.dp(15));
        value.setTextColor(-16777216);
        this.addItem(value);

        header = new RulerWidget("", null,
                TrackColors.appendColorName(815, new StringBuilder(), ":"));
        header.setTextStyle(1);
        this.addItem(header);
        this.fileSizeLabel = new RulerWidget("", null, "???");
        this.fileSizeLabel.setLeftOffset(ActionDispatcher.dp(15));
        this.fileSizeLabel.setTextColor(-16777216);
        this.addItem(this.fileSizeLabel);

        this.scanItem = new Widget("", null,
                TrackColors.appendColorName(814, android.support.v4.media.i_2.a("<"), ">"));
        this.addItem(this.scanItem);

        this.emptyItem = new Widget("", null,
                TrackColors.appendColorName(816, android.support.v4.media.i_2.a("<"), ">"));
        this.addItem(this.emptyItem);

        this.addItem(new RulerWidget("", null, ""));

        this.resetItem = new Widget("", null,
                TrackColors.appendColorName(489, android.support.v4.media.i_2.a("<"), ">"));
        this.addItem(this.resetItem);
    }

    @Override
    public final void onComponent(Component component) {
        if (component == this.emptyItem) {
            // Only opens a confirmation MenuScreen with id emptyOnlineMapCache and this screen as
            // parent; nothing is deleted here.
            MenuScreen dialog = new MenuScreen(2,
                    "emptyOnlineMapCache",
                    Translations.getLine(816),
                    Translations.getLine(817));
            dialog.setParent(this);
            ActionDispatcher.getInstance().show(dialog, true);
            return;
        }

        if (component == this.scanItem) {
            // The progress dialog stays up until MeasureCacheThread dismisses it after updating
            // the label.
            ProgressDialogHelper.showProgress();
            new MeasureCacheThread(this).start();
            return;
        }

        if (component instanceof CheckBoxWidget) {
            return;
        }

        // The scroll buttons only page the list.
        if (component == this.upButton || component == this.downButton) {
            super.onComponent(component);
            return;
        }

        // Every other item, the reset item included, first returns to the parent screen.
        if (this.parent != null) {
            ActionDispatcher.getInstance().show(this.parent, true);
        } else if (this.listener != null) {
            this.listener.onAction(this.id, true);
        }

        // Every component other than the reset row stops here, after the navigation above.
        if (component != this.resetItem) {
            return;
        }

        // The progress dialog is shown after the parent screen; CacheResetTask then shows
        // TileDownloadScreen with this screen as parent and dismisses the dialog.
        ProgressDialogHelper.showProgress();
        new CacheResetTask(this).start();
    }

    /** Clears the map's cache directory in the background. */
    public final void startScan() {
        // Uses the same progress pattern as the scan row: ScanCacheDirectoryThread deletes the
        // directory, recreates it and refreshes the size label before dismissing the dialog.
        ProgressDialogHelper.showProgress();
        new ScanCacheDirectoryThread(this).start();
    }

    /**
     * Integer division truncates at each step. For example, 1,572,864 bytes gives 1536 KB, which
     * is at least 1024, so the result is "1 MB". Anything under 1024 bytes gives "0 KB".
     */
    public final String formatBytes(long bytes) {
        int kb = (int) (bytes / 1024L);
        if (kb < 1024) {
            return String.valueOf(kb) + " KB";
        }
        int mb = (int) (kb / 1024L);
        return String.valueOf(mb) + " MB";
    }

    @Override
    public final boolean onKeyPress(char key, int keyCode, boolean shiftDown) {
        if (keyCode == 4) {
            if (this.leftButton != null) {
                this.leftButton.notifyListener();
                return true;
            }
        }
        // Key code 4 is consumed only when a left button exists; otherwise PagedListView handles
        // the key.
        return super.onKeyPress(key, keyCode, shiftDown);
    }
}

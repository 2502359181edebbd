/*
 * Downloads map tiles for the area between two points taken from MainController, showing a status
 * label, a progress bar and a toggle to reload all tiles. The constructor checks the points and
 * asks the tile cache for the missing tiles, which also fills allRoutes with every tile of the
 * area. The primary button runs the download on a separate thread, which retries failed tiles and
 * then shows a summary screen. Cancelling sets a flag that the worker checks between tiles, then
 * waits up to ten seconds for the thread to end.
 */
package app.routes;

import java.util.Enumeration;
import java.util.Vector;

import app.map.Tile;
import app.map.TileDownloader;
import app.main.MainController;
import app.select.CheckBoxWidget;
import app.session.SessionController;
import app.skin.Skin;
import app.ui.MenuScreen;
import app.ui.TextPanel;
import app.ui.widgets.ProgressBar;
import i18n.Translations;
import app.panel.BasePanel;
import app.text.Localizer;
import app.geo.GeoPoint2;
import geo.GeoMath;
import widget.TextLabel;
import app.core.ActionDispatcher;
import app.core.Component;

public final class TileDownloadScreen extends TextPanel implements Runnable {

    ProgressBar tileProgress = new ProgressBar();
    Thread downloadThread;
    TileDownloader tileChecker = SessionController.getInstance().getUploader().getCache();
    /**
     * These vectors hold Tile objects: the missing tiles and all tiles of the area.
     */
    Vector downloadableRoutes = new Vector();
    Vector allRoutes = new Vector();
    TextLabel statusLabel = new TextLabel("");
    CheckBoxWidget reloadAllToggle = new CheckBoxWidget("reloadAll", Translations.getLine(564));
    /**
     * failed is set when the constructor refuses the area, and the primary button then closes the
     * screen like the secondary one. running and cancelled are shared between the worker and the
     * UI thread.
     */
    boolean failed = false;
    boolean running = false;
    boolean cancelled = false;

    public TileDownloadScreen() {
        super("", Translations.getLine(486),
                Translations.getLine(203), Translations.getLine(88),
                new BasePanel());

        MainController mc = MainController.getInstance();
        GeoPoint2 p1 = mc.getTrackOverlay();
        GeoPoint2 p2 = mc.getMapOverlay();
        // A zero latitude or longitude of the first point counts as no position.
        if (p1.latitude == 0.0 || p1.longitude == 0.0) {
            statusLabel.setText(Translations.getLine(488));
            setButtonLabels(Translations.getLine(148), null);
            failed = true;
        } else {
            double dist = GeoMath.distance(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
            // Areas whose two points are more than 30000 apart by GeoMath.distance are refused.
            if (dist > 30000) {
                statusLabel.setText(Translations.getLine(491));
                setButtonLabels(Translations.getLine(148), null);
                failed = true;
            }
            else {
                this.downloadableRoutes = tileChecker.getMissingTiles(p1, p2, this.allRoutes);
                // The status text has "$n" replaced by the missing tile count and "$t" by the
                // total, e.g. "12" and "40".
                statusLabel.setText(Translations.getLine(487).replace("$n", String.valueOf(this.downloadableRoutes.size())).replace("$t", String.valueOf(this.allRoutes.size())));
            }
        }
        setBackgroundColor(Skin.backgroundColor);
        this.screen.setBackgroundColor(backgroundColor);
        this.screen.add(statusLabel);
        this.screen.add(tileProgress);

        this.reloadAllToggle.setBackgroundColor(backgroundColor);
        this.screen.add(reloadAllToggle);
    }

    @Override
    public void onComponent(Component c) {
        // While the worker runs, closing sets cancelled and points tileProgress at a fresh
        // ProgressBar that is not on screen. It then interrupts the thread and joins it for up to
        // 10000 ms, ignoring any exception, before sending "returnToParent".
        if (c == secondaryButton || (c == primaryButton && failed)) {
            if (running) {
                cancelled = true;
                tileProgress = new ProgressBar();
                if (downloadThread != null) {
                    try {
                        downloadThread.interrupt();
                        downloadThread.join(10000);
                    } catch (Exception ex) {
                    }
                }
            }
            listener.onAction("returnToParent", true);
        }
        else if (c == primaryButton && !running) {
            this.downloadThread = new Thread(this);
            downloadThread.setName("osmDownloader");
            this.downloadThread.start();
            primaryButton.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyPress(char c, int code, boolean longPress) {
        // Key code 23 flips the reload toggle; key code 4 fires the secondary button.
        if (code == 23) {
            this.reloadAllToggle.setChecked2(!this.reloadAllToggle.isChecked());
            return true;
        }
        else if (code == 4) {
            if (this.secondaryButton != null) {
                this.secondaryButton.notifyListener();
                return true;
            }
        }
        return super.onKeyPress(c, code, longPress);
    }

    @Override
    public void run() {
        running = true;
        int retryCount = 0;
        Vector failedFiles = new Vector();
        int downloadPercent = 0;
        int downloadTotal = 0;
        int downloadFailedCount = 0;
        // With the toggle checked, every tile is fetched and true is passed as downloadTile's last
        // argument; otherwise only the missing tiles are fetched.
        Vector routeList = this.reloadAllToggle.isChecked() ? this.allRoutes : this.downloadableRoutes;
        downloadTotal = routeList.size();
        for (Enumeration e = routeList.elements(); e.hasMoreElements(); ) {
            if (cancelled) {
                break;
            }
            Tile tile = (Tile) e.nextElement();
            downloadPercent++;
            // Progress peaks at 95, e.g. tile 3 of 10 gives 95*3/10 = 28 by integer division. An
            // empty list skips the loop, so there is no division by zero.
            tileProgress.setPercent(95 * downloadPercent / downloadTotal);
            boolean ok = this.tileChecker.downloadTile(tile.x, tile.y, tile.zoom, tile.getPath(), reloadAllToggle.isChecked());
            if (!ok) {
                downloadFailedCount++;
                failedFiles.add(tile);
            }
        }
        // Up to four retry rounds run, each after a one-second pause, and each retries only the
        // tiles that still fail. retryCount++ < 4 passes for the values 0 to 3. An interrupted
        // sleep is ignored, but the cancel flag is still checked.
        while (failedFiles.size() > 0 && retryCount++ < 4) {
            if (cancelled) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex1) {
            }
            Vector temp = new Vector();
            downloadPercent = 0;
            for (Enumeration e = failedFiles.elements(); e.hasMoreElements(); ) {
                if (cancelled) {
                    break;
                }
                Tile tile = (Tile) e.nextElement();
                downloadPercent++;
                tileProgress.setPercent(95 * downloadPercent / failedFiles.size());
                boolean ok = this.tileChecker.downloadTile(tile.x, tile.y, tile.zoom, tile.getPath(), false); // don't reload all on retry
                if (ok) {
                    // Each tile that succeeds on retry lowers downloadFailedCount, so it ends as
                    // the number of tiles still failing.
                    --downloadFailedCount;
                } else {
                    temp.add(tile);
                }
            }
            failedFiles = temp;
        }
        // A cancelled run shows no summary.
        if (cancelled) {
            return;
        }
        // "$s" becomes the successes and "$n" the total, e.g. 10 tiles with 2 still failing gives
        // "8" and "10". When any tile fails, the text is rebuilt by Localizer.format from
        // translation 493 and this summary.
        String r = Translations.getLine(492).replace("$s", "" + (downloadTotal - downloadFailedCount)).replace("$n", "" + downloadTotal);
        if (downloadFailedCount > 0) {
            r = Localizer.format(493, new StringBuilder().append(r).append(" "));
        }
        MenuScreen inf = new MenuScreen(1, "returnToParent", Translations.getLine(486), r);
        // The summary is parented to this screen's parent, so its return action goes back past
        // this screen.
        inf.setParent(this.parent);
        ActionDispatcher.getInstance().show(inf, true);
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);
        // The label, progress bar and toggle are stacked inside the screen with 4 dp margins and
        // fixed dp heights.
        int v = ActionDispatcher.dp(4);
        this.statusLabel.layout(this.screen.getX() + v, v + this.screen.getTop(), this.screen.getWidth() - 2 * v, ActionDispatcher.dp(120));
        this.tileProgress.layout(this.screen.getX() + v, this.statusLabel.getBottom() + this.screen.getTop() + 2 * v, this.screen.getWidth() - 2 * v, ActionDispatcher.dp(30));
        this.reloadAllToggle.layout(this.screen.getX() + v, this.tileProgress.getTop() + this.tileProgress.getBottom() + 1 * v, this.screen.getWidth() - 2 * v, ActionDispatcher.dp(20));
    }
}

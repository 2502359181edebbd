/*
 * Downloads map tiles over HTTP into the local image directory and tracks which tiles are on
 * screen. getVisibleTiles maps a bounding box to tile numbers and keeps a path-keyed cache of
 * tiles, each stamped with a request counter. Missing tiles are either downloaded at once or added
 * to the pending queue, which a background thread started by the constructor drains through
 * downloadTile. reset switches the map source and clears the queue, and stop interrupts the worker
 * and closes the atlas loader.
 */
package app.map;

import app.license.DistanceFormat;
import app.session.SessionController;
import config.AppConfig;
import app.geo.GeoPoint2;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import app.util.AltitudeUnit;

public final class TileDownloader implements Runnable {
    /**
     * Current map source, set by reset; its URL patterns, directory name and zoom range drive
     * downloads and tile enumeration.
     */
    MapSourceInfo source;
    /**
     * Tiles returned by the latest getVisibleTiles call, keyed by getPath(); entries not used in a
     * call are evicted at the end of that call.
     */
    HashMap tiles = new HashMap();
    int requestCount;
    private AtlasLoader indexCache = new AtlasLoader();
    /**
     * FIFO of tiles waiting for the worker; every access in this class synchronizes on this
     * vector.
     */
    Vector pending;
    Thread worker;
    public TileDownloader(String sourceName) {
        this.pending = new Vector();
        // The worker starts before reset assigns source; run sleeps 3 seconds before its first
        // poll of the queue.
        this.worker = new Thread(this);
        this.worker.setName("osmDownloader");
        this.worker.start();
        this.reset(sourceName);
    }

    public final boolean downloadTile(int x, int y, int zoom, String path, boolean overwrite) {
        byte[] buffer = new byte[2048];
        // Data is written to target plus an underscore and renamed only after the stream ends, so
        // an interrupted transfer never leaves a file at target.
        String target = AltitudeUnit.appendCharAndString((new StringBuilder()).append(MapImage.getImageDirectory()), File.separatorChar, path);
        String partial = target + "_";
        if (overwrite && DistanceFormat.fileExists(target)) {
            (new File(target)).delete();
        }

        // An existing file counts as success without any network access.
        if (DistanceFormat.fileExists(target)) {
            return true;
        }

        InputStream input = null;
        FileOutputStream output = null;
        try {
            // Example: with a pattern ending in $z/$x/$y.png, zoom 5, x 3 and y 7 give a URL
            // ending in 5/3/7.png.
            String url = this.source.urlPattern.replace("$z", "" + zoom).replace("$x", "" + x).replace("$y", "" + y);
            URLConnection connection = (new URL(url)).openConnection();
            connection.setRequestProperty("REFERER", AppConfig.websiteUrl);
            connection.setRequestProperty("USER-AGENT", AppConfig.appName + " " + SessionController.VERSION_PREFIX + " build " + SessionController.count);
            input = connection.getInputStream();
            String parent = new File(partial).getParent();
            new File(parent).mkdirs();
            output = new FileOutputStream(partial, false);

            while (true) {
                int read = input.read(buffer, 0, 2048);
                // End of stream closes both streams before the rename, so all bytes are written
                // before the file takes its final name.
                if (read <= 0) {
                    input.close();
                    output.close();
                    (new File(partial)).renameTo(new File(target));
                    break;
                }
                output.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // Any failure, including an HTTP error thrown by getInputStream, returns false and
            // leaves nothing at target.
            closeQuietly(input);
            closeQuietly(output);
            return false;
        }

        // The hill-shade layer goes into a sibling file ending in _hillShade.png; its outcome
        // never changes the return value, which reflects only the main tile.
        if (this.source.isHillShadeEnabled()) {
            String hillShadeTarget = target.replace(".png", "_hillShade.png");
            String hillShadePartial = hillShadeTarget + "_";
            if (overwrite && DistanceFormat.fileExists(hillShadeTarget)) {
                (new File(hillShadeTarget)).delete();
            }

            if (DistanceFormat.fileExists(hillShadeTarget)) {
                return true;
            }

            try {
                String url = this.source.hillShadeUrlPattern.replace("$z", "" + zoom).replace("$x", "" + x).replace("$y", "" + y);
                URLConnection connection = (new URL(url)).openConnection();
                connection.setRequestProperty("REFERER", AppConfig.websiteUrl);
                connection.setRequestProperty("USER-AGENT", AppConfig.appName + " " + SessionController.VERSION_PREFIX + " build " + SessionController.count);
                input = connection.getInputStream();
                String parent = new File(hillShadePartial).getParent();
                new File(parent).mkdirs();
                output = new FileOutputStream(hillShadePartial, false);

                while (true) {
                    int read = input.read(buffer, 0, 2048);
                    if (read <= 0) {
                        input.close();
                        output.close();
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            } catch (Exception e) {
                // On failure the partial file is deleted, so the rename below finds nothing to
                // move.
                closeQuietly(input);
                closeQuietly(output);
                (new File(hillShadePartial)).delete();
            }

            try {
                (new File(hillShadePartial)).renameTo(new File(hillShadeTarget));
            } catch (Exception e) {
            }
        }

        return true;
    }

    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    public final Vector getVisibleTiles(GeoPoint2 topLeft, GeoPoint2 bottomRight, int zoom, boolean download, boolean queue) {
        // Clamps zoom into the source range; the max check runs first, so minZoom wins if the two
        // conflict.
        zoom = zoom > this.source.maxZoom ? this.source.maxZoom : zoom;
        zoom = zoom < this.source.minZoom ? this.source.minZoom : zoom;
        Vector visible = new Vector();
        // Each call gets a new frame number; tiles not stamped with it by the end of the call are
        // evicted.
        ++this.requestCount;
        Tile corner = new Tile(this.source.dirName, this.source.isHillShadeEnabled());
        // The top-left corner gives the smallest x and y and the bottom-right the largest; both
        // loops include their end values.
        corner.setFromLatLon(topLeft.latitude, topLeft.longitude, zoom);
        int firstY = corner.y;
        int firstX = corner.x;
        corner.setFromLatLon(bottomRight.latitude, bottomRight.longitude, zoom);
        int lastY = corner.y;
        int lastX = corner.x;

        for (int tileX = firstX; tileX <= lastX; ++tileX) {
            for (int tileY = firstY; tileY <= lastY; ++tileY) {
                boolean include = false;
                Tile tile = new Tile(this.source.dirName, this.source.isHillShadeEnabled());
                tile.x = tileX;
                tile.y = tileY;
                tile.zoom = zoom;
                String path = tile.getPath();
                // A cached tile is reused as it is, keeping its loaded image.
                if (this.tiles.containsKey(path)) {
                    tile = (Tile) this.tiles.get(path);
                    include = true;
                } else if (tile.getImage().getBitmap() == null) {
                    if (!this.source.urlPattern.startsWith("http")) {
                        include = true;
                    } else if (queue) {
                        if (download) {
                            // The duplicate scan and the add run under the queue lock, so the
                            // worker cannot dequeue between them; a queued tile is not returned in
                            // this frame.
                            synchronized (this.pending) {
                                String key = tile.getPath();
                                boolean queued = false;

                                for (Tile pendingTile : (Vector<Tile>) this.pending) {
                                    if (pendingTile.getPath().equals(key)) {
                                        queued = true;
                                        break;
                                    }
                                }

                                if (!queued) {
                                    this.pending.add(tile);
                                }
                            }
                        }
                    } else if (download && this.downloadTile(tileX, tileY, zoom, path, false)) {
                        tile.updateCorners();
                        this.tiles.put(path, tile);
                        include = true;
                    }
                } else {
                    tile.updateCorners();
                    this.tiles.put(path, tile);
                    include = true;
                }

                if (include) {
                    tile.frame = this.requestCount;
                    visible.add(tile);
                }
            }
        }

        // Stale tiles are collected first and removed afterwards, because removing from the
        // HashMap while iterating its values would throw ConcurrentModificationException.
        Vector<Tile> stale = new Vector<>();

        for (Tile tile : (Collection<Tile>) this.tiles.values()) {
            if (tile.frame != this.requestCount) {
                // Each tile not used in this frame has its image's bitmap recycled before it
                // leaves the cache.
                tile.getImage().recycleBitmap();
                stale.add(tile);
            }
        }

        for (Tile tile : stale) {
            this.tiles.remove(tile.getPath());
        }

        return visible;
    }

    /**
     * Fills allTiles, which is cleared first, with every tile covering the box at each zoom level
     * of the source, and returns those whose file is absent from the image directory.
     */
    public final Vector getMissingTiles(GeoPoint2 topLeft, GeoPoint2 bottomRight, Vector allTiles) {
        Vector missing = new Vector();
        allTiles.clear();

        for (int zoom = this.source.minZoom; zoom <= this.source.maxZoom; ++zoom) {
            Tile corner = new Tile(this.source.dirName, this.source.isHillShadeEnabled());
            corner.setFromLatLon(topLeft.latitude, topLeft.longitude, zoom);
            int firstY = corner.y;
            int firstX = corner.x;
            corner.setFromLatLon(bottomRight.latitude, bottomRight.longitude, zoom);
            int lastY = corner.y;
            int lastX = corner.x;

            for (int tileX = firstX; tileX <= lastX; ++tileX) {
                for (int tileY = firstY; tileY <= lastY; ++tileY) {
                    Tile tile = new Tile(this.source.dirName, this.source.isHillShadeEnabled());
                    tile.x = tileX;
                    tile.y = tileY;
                    tile.zoom = zoom;
                    String path = tile.getPath();
                    path = MapImage.getImageDirectory() + File.separatorChar + path;
                    allTiles.add(tile);
                    if (!DistanceFormat.fileExists(path)) {
                        missing.add(tile);
                    }
                }
            }
        }

        return missing;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(3000L);

            while (!AppConfig.debugEnabled) {
                Tile tile;
                // Only the dequeue runs under the lock; the download runs outside it, so
                // getVisibleTiles and reset are not blocked by network transfers.
                synchronized (this.pending) {
                    if (this.pending.size() == 0) {
                        tile = null;
                    } else {
                        tile = (Tile) this.pending.elementAt(0);
                        this.pending.remove(0);
                    }
                }

                if (tile != null) {
                    // The result is ignored, so a failed tile is not requeued here; a later
                    // getVisibleTiles call can queue it again.
                    this.downloadTile(tile.x, tile.y, tile.zoom, tile.getPath(), false);
                } else {
                    Thread.sleep(1000L);
                }
            }
        } catch (InterruptedException ignored) {
            // An interrupt, such as the one stop sends, lands here and the same loop continues
            // with later interrupts during sleep ignored, so the worker exits only when
            // AppConfig.debugEnabled becomes true.
            while (!AppConfig.debugEnabled) {
                Tile tile;
                synchronized (this.pending) {
                    if (this.pending.size() == 0) {
                        tile = null;
                    } else {
                        tile = (Tile) this.pending.elementAt(0);
                        this.pending.remove(0);
                    }
                }

                if (tile != null) {
                    this.downloadTile(tile.x, tile.y, tile.zoom, tile.getPath(), false);
                } else {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ignored1) {
                    }
                }
            }
        }

    }

    public final void stop() {
        if (this.worker != null) {
            try {
                this.worker.interrupt();
            } catch (Exception e) {
            }
        }

        this.indexCache.close();
    }

    /**
     * Delegates to the atlas loader with the current source, so the result depends on the last
     * reset.
     */
    public final TileIndex getTileIndex(String name) {
        return this.indexCache.load(name, this.source);
    }

    public final void reset(String sourceName) {
        MapSourceRegistry registry = MapSourceRegistry.getInstance();
        MapSourceInfo found = registry.getSource(sourceName);
        // A name the registry does not know falls back to the registry's default source.
        this.source = found == null ? registry.getDefaultSource() : found;

        // Clearing the queue keeps tiles requested under the previous source from being fetched
        // with the new source's URL pattern.
        synchronized (this.pending) {
            this.pending.clear();
        }

    }
}

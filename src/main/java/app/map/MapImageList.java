package app.map;

import android.graphics.Bitmap;

import app.dialog.MessageDialog;
import geo.GeoMath;
import app.gpx.GpxParser;
import app.license.DistanceFormat;
import app.geo.GeoPoint2;
import app.util.AltitudeUnit;
import app.util.FileUtils;
import xml.XmlElement;
import xmlutil.SettingsXml;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

/**
 * Collection of the map images found in the map image directory.
 */
public final class MapImageList extends ArrayList {

    private static final long serialVersionUID = 1L;

    MapImage lastMapImage;

    TileDownloader cache;

    public MapImageList() {

        // Tiles are cached under the first source of the registry.
        cache = new TileDownloader(MapSourceRegistry.getInstance().getDefaultSource().dirName);
    }


    /**
     * Find the map image which is best suited for the given position.
     *
     * @param pos GPS position to look at.
     * @return MapImage containing the given position and having the highest resolution.
     * If none contains it, the previously found image (or null).
     */
    public final MapImage findMapImageAt(final GeoPoint2 pos) {

        synchronized (this) {
            MapImage bestImage = null;
            for (Object o : this) {
                MapImage mi = (MapImage) o;
                // Containment assumes upperLeft lies north and west of lowerRight.
                boolean containsPoint = pos.latitude >= mi.lowerRight.latitude
                    && pos.latitude <= mi.upperLeft.latitude
                    && pos.longitude >= mi.upperLeft.longitude
                    && pos.longitude <= mi.lowerRight.longitude;
                // On equal resolution the earlier image in the list wins. getResolution may load
                // bitmaps.
                if (containsPoint && (bestImage == null || mi.getResolution() > bestImage.getResolution())) {
                    bestImage = mi;
                }
            }

            // recycle the previous image
            if (bestImage != null && bestImage != lastMapImage) {
                if (lastMapImage != null) {
                    lastMapImage.recycleBitmap();
                }
                lastMapImage = bestImage;
            }

            return lastMapImage;
        }
    }


    /**
     * Find one of the map images by its file name.
     *
     * @param fileName The file name of the MapImage to find.
     * @return MapImage with a file name identical to parameter fileName.
     * Null if not found.
     */
    public final MapImage findByFileName(final String fileName) {

        if (fileName == null) {
            return null;
        }

        synchronized (this) {

            for (Object o : this) {
                MapImage mi = (MapImage) o;
                if (mi.fileName.equals(fileName)) {
                    return mi;
                }
            }
            return null;
        }
    }


    /**
     * Get the map images and tiles overlapping the given region.
     *
     * @param northWest GeoPoint of the top left corner
     * @param southEast GeoPoint of the bottom right corner
     * @param zoom      the zoom level
     * @param local     if true, add local map images
     * @param online    if true, add tiles of the given map source
     * @return Vector of MapImages sorted by resolution
     */
    public final Vector findPoints(
        final GeoPoint2 northWest, final GeoPoint2 southEast, final int zoom, final boolean local,
        final boolean online, final boolean onlineTiledMaps, final boolean show, final String sourceKey) {

        final Vector points = new Vector();

        synchronized (this) {

            // region corners
            double vx0 = northWest.latitude;
            double vy0 = southEast.longitude;
            double vx1 = southEast.latitude;
            double vy1 = northWest.longitude;

            // add local images?
            if (local) {
                for (Object o : this) {
                    MapImage image = (MapImage) o;

                    // check if image lies within the current region
                    if (image.upperLeft.latitude < vx0 || image.lowerRight.latitude > vx1 ||
                        image.upperLeft.longitude > vy1 || image.lowerRight.longitude < vy0) {
                        // An image is kept only if it covers the whole region. Its top must lie at
                        // or north of the region top, its bottom at or south of the region bottom,
                        // and likewise for both sides.
                        continue;
                    }

                    points.add(image);
                }
            }

            // add online image tiles?
            if (online) {
                cache.reset(sourceKey);
                final double diameter = GeoMath.distance(vx0, vy1, vx1, vy0);
                // A region whose corner-to-corner distance is NaN or above 500000 GeoMath.distance
                // units gets no tiles.
                if (!Double.isNaN(diameter) && diameter <= 500000) {
                    Vector tiles = cache.getVisibleTiles(southEast, northWest, zoom, onlineTiledMaps, show);
                    for (Object o : tiles) {
                        Tile tile = (Tile) o;
                        // The comparator casts every element to MapImage, so getImage must
                        // return one.
                        points.add(tile.getImage());
                    }
                }
            }
        }

        // sort by resolution
        Collections.sort(points, new ResolutionComparator());
        return points;
    }


    /**
     * Reload the map images and map image descriptor files from disk.
     *
     * @return number of images imported from GPX calibration files
     */
    public final int reloadFromDisk() {

        // un-load bitmaps
        this.recycleUnused(new Vector());

        // reset list of images
        synchronized (this) {
            clear();
        }

        // load all files in the directory of map images
        int imagesRead = 0;
        MapImage mapImage = null;

        // By this point all bitmaps are recycled and the list is empty, so every image is rebuilt
        // from disk.
        String mapImageDir = MapImage.getImageDirectory();
        String[] files = new File(mapImageDir).list();
        // list returns null when the directory cannot be read; the list then stays empty.
        if (files == null) {
            return 0;
        }
        for (String file : files) {

            String fileName = file.toLowerCase();
            // The extension check ignores case, but the original name is kept for lookups.
            if (!fileName.endsWith(".png") && !fileName.endsWith(".gif") && !fileName.endsWith(".jpg")) {
                continue;
            }

            // check if image descriptor is available
            String descriptorFile = FileUtils.replaceExtension(file, "xml");
            String fullDescriptorFile = AltitudeUnit.appendCharAndString(
                android.support.v4.media.i_2.a(mapImageDir), File.separatorChar, descriptorFile);
            // An image without a descriptor is listed only through a readable GPX file. Otherwise
            // it is skipped.
            if (!DistanceFormat.fileExists(fullDescriptorFile)) {
                // try GPX file
                String gpxFile = FileUtils.replaceExtension(fullDescriptorFile, "gpx");
                if (DistanceFormat.fileExists(gpxFile)) {
                    // read and compute parameters
                    final GpxParser gpx = new GpxParser();
                    if (gpx.read(gpxFile)) {
                        MessageDialog.showMessage("Importing GPX map position file for map '" + file + "' ...");
                        mapImage = new MapImage(file);
                        GeoPoint2 upperLeft = gpx.getUpperLeft();
                        GeoPoint2 lowerRight = gpx.getLowerRight();
                        mapImage.upperLeft = upperLeft;
                        mapImage.lowerRight = lowerRight;
                        // These calls come before writeDescriptor so it stores computed values.
                        // getImageDiameter loads the bitmap, which is released after writing.
                        mapImage.getMapDiameter();
                        mapImage.getImageDiameter();
                        mapImage.getResolution();
                        mapImage.writeDescriptor();
                        mapImage.recycleBitmap();
                        synchronized (this) {
                            add(mapImage);
                        }
                        // Only GPX imports are counted; images that already have a descriptor are
                        // not.
                        imagesRead++;
                    } else {
                        MessageDialog.showMessage("Reading GPX map calibration file '" + gpxFile + "' failed");
                        // The renamed file no longer matches the gpx name, so the import is not
                        // attempted on the next reload.
                        new File(gpxFile).renameTo(new File(FileUtils.replaceExtension(gpxFile, "gpx." + "err")));
                    }
                }
                continue;
            }

            // create new image
            mapImage = new MapImage(file);

            // read descriptor file
            boolean descriptorRead = false;
            String descriptorPath = MapImage.getImageDirectory() + File.separatorChar
                + FileUtils.replaceExtension(mapImage.fileName, "xml");
            // Locked while its fields are filled in from the descriptor.
            synchronized (mapImage) {
                XmlElement root = new XmlElement();
                if (new File(descriptorPath).exists()) {
                    Reader reader = null;
                    try {
                        reader = new FileReader(descriptorPath);
                        root.parse(reader);
                        reader.close();
                        descriptorRead = true;
                    } catch (Exception e) {
                        MessageDialog.showMessage("Error reading in map image descriptor file '" + descriptorPath
                            + "', message: " + e.getMessage());
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    if (descriptorRead) {
                        Map settings = root.getAttributes();
                        mapImage.upperLeft = new GeoPoint2();
                        mapImage.upperLeft.latitude = SettingsXml.getDouble(settings, "upperLeftCornerLat");
                        mapImage.upperLeft.longitude = SettingsXml.getDouble(settings, "upperLeftCornerLon");
                        mapImage.lowerRight = new GeoPoint2();
                        mapImage.lowerRight.latitude = SettingsXml.getDouble(settings, "lowerRightCornerLat");
                        mapImage.lowerRight.longitude = SettingsXml.getDouble(settings, "lowerRightCornerLon");
                        mapImage.resolution = SettingsXml.getInt(settings, "resolution");
                        mapImage.mapDiameter = SettingsXml.getInt(settings, "diameterOfMap");
                        mapImage.imageDiameter = SettingsXml.getInt(settings, "diameterOfImage");
                        mapImage.pixelWidth = SettingsXml.getInt(settings, "pixelWidth");
                        mapImage.pixelHeight = SettingsXml.getInt(settings, "pixelHeight");

                        // compute missing values and update the descriptor
                        if (mapImage.resolution == 0 || mapImage.mapDiameter == 0 || mapImage.imageDiameter == 0
                            || mapImage.pixelWidth == 0 || mapImage.pixelHeight == 0) {
                            // getResolution itself calls getMapDiameter and getImageDiameter. Any
                            // bitmap loaded here is released after the rewrite.
                            mapImage.getResolution();
                            mapImage.getMapDiameter();
                            mapImage.getImageDiameter();
                            if (mapImage.pixelWidth == 0) {
                                Bitmap bitmap = mapImage.getBitmap();
                                if (bitmap != null) {
                                    mapImage.pixelWidth = bitmap.getWidth();
                                }
                            }
                            if (mapImage.pixelHeight == 0) {
                                Bitmap bitmap = mapImage.getBitmap();
                                if (bitmap != null) {
                                    mapImage.pixelHeight = bitmap.getHeight();
                                }
                            }
                            mapImage.writeDescriptor();
                            mapImage.recycleBitmap();
                        }
                    }
                }
            }

            // A descriptor that fails to parse drops the image from the list.
            if (descriptorRead) {
                synchronized (this) {
                    add(mapImage);
                }
            }
        }
        return imagesRead;
    }


    public final TileDownloader getCache() {
        return cache;
    }


    /**
     * Recycle all bitmaps except for the bitmaps of the current map images
     *
     * @param currentMapImages Vector with the current map images, these will not get recycled.
     */
    public final void recycleUnused(final Vector currentMapImages) {
        synchronized (this) {
            for (Object o : this) {
                MapImage mapImage = (MapImage) o;
                if (!mapImage.hasBitmap()) {
                    continue;
                }
                // MapImage does not override equals, so contains compares identity. An empty
                // vector recycles every bitmap.
                if (!currentMapImages.contains(mapImage)) {
                    mapImage.recycleBitmap();
                }
            }
        }
    }
}

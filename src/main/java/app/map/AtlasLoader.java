package app.map;

import config.AppConfig;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Loader for atlas (tile archive) files in .ratlas format
 */
public final class AtlasLoader {

    TileIndex atlas;
    String atlasPath;


    public AtlasLoader() {

        atlas = null;
        atlasPath = null;
    }


    /**
     * Closes the output stream before the file; an IOException from the first close skips the
     * second. atlasPath is kept, so a later load of the same path returns null without reopening.
     */
    public final void close() {

        if (atlas != null) {
            try {
                if (atlas.out != null) {
                    atlas.out.close();
                }
                if (atlas.raf != null) {
                    atlas.raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        atlas = null;
    }


    /**
     * Load an atlas file and initialize the MapSourceInfo for the contained map.
     *
     * @param filePath Path to the atlas file
     * @param mapInfo  MapSourceInfo that receives the zoom range and copyright of the atlas
     * @return TileIndex for the loaded archive, null if loading failed.
     */
    public final TileIndex load(final String filePath, final MapSourceInfo mapInfo) {

        // Only a new path reopens the archive. The same path returns the cached atlas, or null
        // after a failed load, and leaves mapInfo untouched.
        if (!filePath.equals(atlasPath)) {
            close();
            try {
                atlas = new TileIndex(filePath);
            } catch (IOException e) {
                Log.e(AppConfig.appName, "Error reading atlas file", e);
            }
            // Set before the check below, so a failed path is not retried on every call.
            atlasPath = filePath;

            if (atlas == null || atlas.header.dataStart <= 0) {
                close();
                return null;
            }

            // read the zoom range
            try {
                // The zoom limits are stored as the offsets of these keys, not as entry data.
                mapInfo.minZoom = (int) atlas.findOffset(TileIndex.parseKeyPath("/0/1/1"));
                mapInfo.maxZoom = (int) atlas.findOffset(TileIndex.parseKeyPath("/0/1/2"));

                // read copyright
                final byte[] data = atlas.readData(TileIndex.parseKeyPath("/0/0/3"));
                mapInfo.copyright = data == null ? null : new String(data, "UTF-8");
                if (mapInfo.copyright == null) {
                    mapInfo.copyright = "";
                }
            } catch (IOException e) {
                Log.e(AppConfig.appName, "Error reading atlas file", e);
            }
        }
        return atlas;
    }


}

/*
 * Skin state lives in static fields: the folder and name, the color map and the open zip archive.
 * Applying any skin therefore changes this state for the whole process. Subclasses fill the map
 * through putColor or parseColors and then call apply, which reads bg and fg. The map is never
 * cleared here, so keys a new skin does not define keep their previous values. openArchive builds
 * its zip path from SkinManager's skin directory, so setSkinDirectory must have run first.
 */
package app.skin;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import app.util.UnitFormat;

import config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import app.core.ActionDispatcher;

public abstract class Skin {

    static ZipFile archive;

    // Identification
    public static boolean filesystemSkin = false;
    public static String folder;
    public static String name;

    // Color map
    public static HashMap colors = new HashMap();

    public static int backgroundColor;

    public static void closeArchive() {
        if (archive != null) {
            try {
                archive.close();
            } catch (IOException e) {
                Log.e(AppConfig.appName, "Cannot close skin archive file " + archive.getName(), e);
            }
            // Nulling the field keeps openArchive from comparing against or closing a file that is
            // already closed.
            archive = null;
        }
    }

    static Resources resources;

    public static ZipFile openArchive() {
        if (null != archive && archive.getName().equals(folder + ".zip")) {
            return archive;
        }
        File skinFolder = new File(SkinManager.getSkinDirectory());
        File zipFile = new File(skinFolder, folder + ".zip");
        // Any previously open archive is closed before the new one is opened, so at most one skin
        // archive is held at a time.
        if (null != archive) {
            try {
                archive.close();
            } catch (IOException e) {
                Log.e(AppConfig.appName, "Cannot close skin archive file " + archive.getName(), e);
            }
        }

        try {
            archive = new ZipFile(zipFile);
            return archive;
        } catch (ZipException e) {
            Log.e(AppConfig.appName, "Cannot open skin archive file " + zipFile.getPath(), e);
            // Both failures return null, which openEntry passes on and FileSkin treats as having
            // no colors file.
            return null;
        } catch (IOException e) {
            Log.e(AppConfig.appName, "Cannot open skin archive file " + zipFile.getPath(), e);
            return null;
        }

    }


    protected static void putColor(final String key, final int r, final int g, final int b) {
        int rgb = Color.rgb(r, g, b);
        colors.put(key, rgb);
    }

    public static int getColor(final String key) {
        if (colors.containsKey(key)) {
            return (Integer) colors.get(key);
        }
        Log.e(AppConfig.appName, "Color key " + key + " not found.");
        // A missing key logs an error and returns Color.RED instead of throwing.
        return Color.RED;
    }


    public static InputStream openEntry(final String name) {
        ZipFile zipFile = openArchive();
        if (zipFile == null) {
            return null;
        }
        try {
            ZipEntry entry = zipFile.getEntry(name);
            if (entry == null) {
                return null;
            }
            return zipFile.getInputStream(entry);
        } catch (ZipException e) {
            Log.e(AppConfig.appName, "Cannot open skin archive file " + zipFile.getName(), e);
            return null;
        } catch (IOException e) {
            Log.e(AppConfig.appName, "Cannot open skin archive file " + zipFile.getName(), e);
            return null;
        }
    }

    public static void loadColorsFromResource(final int id) {
        if (null != resources) {
            Scanner scanner = new Scanner(resources.openRawResource(id), "UTF-8");
            // The \A delimiter makes next() return the whole stream as one token. An empty
            // resource makes next() throw NoSuchElementException, and nothing happens when
            // resources is unset.
            parseColors(scanner.useDelimiter("\\A").next());
            scanner.close();
        }

    }

    // Parses "key, r, g, b" groups separated by commas
    public static void parseColors(final String data) {
        if (null == data) {
            return;
        }

        String[] parameterList = UnitFormat.split(data, ',');
        for (int index = 0; index < parameterList.length; index += 4) {
            // Fields are taken four at a time, and trailing fields that cannot form a full group
            // are dropped. Example: "bg,1,2,3,fg,4,5" gives 7 fields. Index 0 stores bg, and index
            // 4 stops because 8 > 7.
            if (index + 4 > parameterList.length) {
                break;
            }

            String key = parameterList[index].trim();
            try {
                int r = Integer.parseInt(parameterList[index + 1].trim());
                int g = Integer.parseInt(parameterList[index + 2].trim());
                int b = Integer.parseInt(parameterList[index + 3].trim());
                putColor(key, r, g, b);
            } catch (NumberFormatException e) {
                // A bad number skips only that group. Later groups keep their alignment because
                // the index still advances by 4.
                Log.d(AppConfig.appName, "Malformed color in " + data);
            }
        }
    }

    public static void setResources(final Resources resources) {
        Skin.resources = resources;
    }


    /** Default implementation.
     */
    public void apply() {
        // If a subclass has not defined bg or fg, getColor returns red for it.
        backgroundColor = getColor("bg");
        final int foregroundColor = getColor("fg");

        final float scale = (float) ActionDispatcher.scale;
    }

}

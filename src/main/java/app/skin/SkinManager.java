/*
 * Keeps a static registry mapping each skin name to either a class name or the marker
 * "filesystem", and applies skins by name. setSkinDirectory must run before registerFileSkins,
 * which adds each zip in that directory under its base name. applySkin builds a FileSkin for
 * marker entries and instantiates the named class by reflection for the rest. An unknown name is
 * redirected to "modern".
 */
package app.skin;

import android.util.Log;

import config.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class SkinManager {

    // All registered skins
    private static HashMap skinRegistry = new HashMap();
    // Skin directory
    private static String skinDirectory;

    public static void registerFileSkins() {
        final File rootFolder = new File(skinDirectory);
        // listFiles returns null when the directory is missing or unreadable, and nothing is
        // registered then.
        final File[] files = rootFolder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(".zip")) {
                if (!f.getName().endsWith("_tmp.zip")) {
                    // replace removes every ".zip" in the name. Example: "alpine.zip" registers as
                    // alpine.
                    final String skinName = f.getName().replace(".zip", "");
                    registerSkin(skinName, "filesystem");
                }
            }
        }
    }

    public static String getSkinDirectory() {
        return skinDirectory;
    }

    // Return the all available skins
    public static String[] listSkins() {
        Set keys = skinRegistry.keySet();
        // The array follows HashMap iteration order, not registration order.
        String[] result = new String[skinRegistry.size()];
        int i = 0;
        for (Iterator it = keys.iterator(); it.hasNext(); i++) {
            result[i] = (String) it.next();
        }
        return result;
    }

    // Register a new skin
    // skinName: Name of the new skin
    // factoryClassName: Name of the factory
    public final static void registerSkin(final String skinName, final String factoryClassName) {
        // The first registration wins. A later call with the same name, including a file skin that
        // shares a built-in skin's name, is ignored.
        if (skinRegistry.containsKey(skinName)) {
            return;
        }
        skinRegistry.put(skinName, factoryClassName);
    }

    // Set skin directory
    // directory: Base skin directory
    public final static void setSkinDirectory(final String directory) {
        // The stored directory is the given one plus /skins, created if absent.
        File skinsdir = new File(directory + "/" + "skins");
        if (!skinsdir.exists()) skinsdir.mkdirs();
        skinDirectory = skinsdir.getPath();
    }

    // Sets the active skin
    // skinName: Name of the skin to use
    public final static void applySkin(final String skinName) {

        // Skin not registered
        if (!skinRegistry.containsKey(skinName)) {
            // Unregistered names are redirected to modern, so modern must be registered before
            // this is called.
            applySkin("modern");
            return;
        }

        // Get the factory class name
        final String skinFactoryName = (String) skinRegistry.get(skinName);

        // Filesystem skin
        if ("filesystem".equals(skinFactoryName)) {
            Skin s = new FileSkin(skinName);
            s.apply();
            return;
        }

        // Load the skin factory
        Class skinFactoryClass = null;
        try {
            // A missing class is logged and nothing is applied, so the static state of the
            // previous skin stays.
            skinFactoryClass = Class.forName(skinFactoryName);
        } catch (ClassNotFoundException err) {
            Log.e(AppConfig.appName, "Skin instantiation failed", err);
        }

        Skin s;
        if (skinFactoryClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor. Runtime exceptions
                // thrown by apply are not caught here.
                s = (Skin) skinFactoryClass.newInstance();
                s.apply();
            } catch (InstantiationException err) {
                Log.e(AppConfig.appName, "Skin instantiation failed", err);
            } catch (IllegalAccessException err) {
                Log.e(AppConfig.appName, "Skin instantiation failed", err);
            }
        }
    }


}

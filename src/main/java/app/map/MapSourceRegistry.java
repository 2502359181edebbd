/*
 * Keeps the map sources, keyed by tile directory name, in one lazily created shared instance. When
 * a profile flag is set, construction loads the sources from maps.xml in the base directory.
 * Otherwise it builds five built-in tile sources, writes them to that file and sets the flag.
 * Either way it then appends one source for each .ratlas archive in the map image directory. names
 * and keys grow in the same order, and the first key is the default source.
 */
package app.map;

import app.account.UserProfile;
import app.dialog.MessageDialog;
import app.session.SessionController;
import app.util.AltitudeUnit;
import xml.XmlElement;
import xmlutil.SettingsXml;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class MapSourceRegistry {


    /**
     * Shared instance, built on the first getInstance call and dropped by reinitialize and
     * clearInstance.
     */
    static MapSourceRegistry instance = null;
    /**
     * Built-in sources kept in a static field and reused by later instances, so changes made to
     * these objects survive reinitialize.
     */
    static ArrayList defaultSources = null;

    /**
     * Display names, parallel to keys: index i of each describes the same source.
     */
    Vector names;


    Vector keys;

    /**
     * Maps a dirName or archive file name to its MapSourceInfo; a repeated key replaces the map
     * entry while names and keys gain a second entry.
     */
    HashMap sourcesByKey;


    private MapSourceRegistry() {

        names = new Vector();
        keys = new Vector();
        sourcesByKey = new HashMap();

        // use the stored definitions if they were already written for this version
        boolean hasMapSources = false;
        UserProfile recorder = SessionController.getInstance().getRecorder();
        // The flag is read with default false, so a fresh profile always gets the built-in sources
        // written.
        if (recorder.getBoolean("mapSourcesUpdated_3_2_13a", false)) {
            // readDefinitions leaves the map, names and keys empty whenever it returns false, so
            // the defaults below start from empty collections.
            if (readDefinitions()) {
                hasMapSources = true;
            }
        }

        // create default sources
        if (!hasMapSources) {

            // create the predefined sources
            if (defaultSources == null) {
                // Each built-in uses zoom 6 to 17 and URL patterns with $z, $x and $y
                // placeholders; some also carry a hill shade pattern.
                defaultSources = new ArrayList();

                MapSourceInfo sourceInfo;

                sourceInfo = new MapSourceInfo();
                sourceInfo.name = "OpenStreetMap";
                sourceInfo.dirName = "osm";
                sourceInfo.copyright = "OpenStreetMap.org";
                sourceInfo.minZoom = 6;
                sourceInfo.maxZoom = 17;
                sourceInfo.urlPattern
                    = "https://tile.openstreetmap.org/$z/$x/$y.png";
                defaultSources.add(sourceInfo);

                sourceInfo = new MapSourceInfo();
                sourceInfo.name = "OpenSeaMap";
                sourceInfo.dirName = "seaMap";
                sourceInfo.copyright = "OpenSeaMap.org";
                sourceInfo.minZoom = 6;
                sourceInfo.maxZoom = 17;
                sourceInfo.urlPattern
                    = "https://tile.openstreetmap.org/$z/$x/$y.png";
                sourceInfo.hillShadeUrlPattern
                    = "https://tiles.openseamap.org/seamark/$z/$x/$y.png";
                defaultSources.add(sourceInfo);

                sourceInfo = new MapSourceInfo();
                sourceInfo.name = "OpenTopoMap EU";
                sourceInfo.dirName = "openTopoMap";
                sourceInfo.copyright = "OSM/OpenTopoMap.org";
                sourceInfo.minZoom = 6;
                sourceInfo.maxZoom = 17;
                sourceInfo.urlPattern
                    = "https://b.tile.opentopomap.org/$z/$x/$y.png";
                defaultSources.add(sourceInfo);

                sourceInfo = new MapSourceInfo();
                sourceInfo.name = "HikeBikeMap";
                sourceInfo.dirName = "hikeBikeMap";
                sourceInfo.copyright = "HikeBikeMap.de";
                sourceInfo.minZoom = 6;
                sourceInfo.maxZoom = 17;
                sourceInfo.urlPattern
                    = "https://a.tiles.wmflabs.org/hikebike/$z/$x/$y.png";
                sourceInfo.hillShadeUrlPattern
                    = "https://a.tiles.wmflabs.org/hillshading/$z/$x/$y.png";
                defaultSources.add(sourceInfo);

                sourceInfo = new MapSourceInfo();
                sourceInfo.name = "Stamen B&W";
                sourceInfo.dirName = "stamenBW";
                sourceInfo.copyright = "Stamen Design";
                sourceInfo.minZoom = 6;
                sourceInfo.maxZoom = 17;
                sourceInfo.urlPattern
                    = "https://b.tile.stamen.com/toner/$z/$x/$y.png";
                defaultSources.add(sourceInfo);
            }

            // add default sources
            for (Object o : defaultSources) {
                MapSourceInfo mapSourceInfo = (MapSourceInfo) o;
                sourcesByKey.put(mapSourceInfo.dirName, mapSourceInfo);
                names.add(mapSourceInfo.name);
                keys.add(mapSourceInfo.dirName);
            }

            // write definitions to file
            synchronized (sourcesByKey) {
                // Writes each source as a mapSource child whose attribute names readDefinitions
                // reads back.
                XmlElement root = new XmlElement();
                root.setTagName("mapSources");
                for (Object key : keys) {
                    final MapSourceInfo mapSourceInfo = (MapSourceInfo) sourcesByKey.get(key);

                    final XmlElement mapSourceElement = new XmlElement();
                    mapSourceElement.setTagName("mapSource");

                    SettingsXml.addSetting(mapSourceElement, "name", mapSourceInfo.name);
                    SettingsXml.addSetting(mapSourceElement, "dirName", mapSourceInfo.dirName);
                    SettingsXml.addSetting(mapSourceElement, "copyright", mapSourceInfo.copyright);
                    SettingsXml.addSetting(mapSourceElement, "minZoom", String.valueOf(mapSourceInfo.minZoom));
                    SettingsXml.addSetting(mapSourceElement, "maxZoom", String.valueOf(mapSourceInfo.maxZoom));
                    SettingsXml.addSetting(mapSourceElement, "urlPattern", mapSourceInfo.urlPattern);
                    // A null hill shade pattern becomes an empty string on the shared default
                    // object itself before writing.
                    if (mapSourceInfo.hillShadeUrlPattern == null) {
                        mapSourceInfo.hillShadeUrlPattern = "";
                    }
                    SettingsXml.addSetting(mapSourceElement, "hillShadeUrlPattern", mapSourceInfo.hillShadeUrlPattern);
                    root.addChild(mapSourceElement);
                }

                // write data to file
                try {
                    SettingsXml.writeXml(root, getDefinitionsFile());

                } catch (Exception e) {
                    // A write failure is only reported; the flag is still set afterwards, and a
                    // later start that cannot read the file falls back to these defaults and
                    // rewrites them.
                    MessageDialog.showMessage(
                        "Error writing to map sources definition file '" + getDefinitionsFile() + "', message: " + e.getMessage());
                }
            }

            // mark sources as up to date
            recorder.setParameter("mapSourcesUpdated_3_2_13a", "true");
        }

        // add list of available atlas files

        String imageDirPath = MapImage.getImageDirectory();
        // Archives are added after the configured sources on both paths, which always supply at
        // least one key, so an archive never becomes the default source.
        String[] atlasFiles = new File(imageDirPath).list(new RatlasFilter());
        // list returns null when the directory cannot be read, leaving only the configured
        // sources.
        if (atlasFiles != null) {
            for (String file : atlasFiles) {
                String name = file.replace(".ratlas", "");
                MapSourceInfo sourceInfo = new MapSourceInfo();
                sourceInfo.copyright = "";
                // The key keeps the .ratlas extension while the display name drops it: alps.ratlas
                // gives name alps.
                sourceInfo.dirName = file;
                sourceInfo.name = name;
                sourceInfo.urlPattern = "ratlas://";
                sourcesByKey.put(file, sourceInfo);
                names.add(sourceInfo.name);
                keys.add(sourceInfo.dirName);
            }
        }
    }


    /**
     * @return path of the map sources definition file
     */
    public static String getDefinitionsFile() {
        return AltitudeUnit.appendCharAndString(new StringBuilder().append(SessionController.getInstance().getBaseDir()),
            File.separatorChar, "maps.xml");
    }


    public static MapSourceRegistry getInstance() {
        // Created on first request; the constructor reads the user profile and the file system.
        if (instance == null) {
            instance = new MapSourceRegistry();
        }
        return instance;
    }


    /**
     * Reinitialize the instance.
     */
    public static void reinitialize() {
        // Clearing first forces the constructor to run again, which rereads maps.xml and rescans
        // archives.
        instance = null;
        getInstance();
    }


    /**
     * Get the default MapSourceInfo, that is the first source on the list.
     *
     * @return MapSourceInfo of the first source on the list
     */
    public final MapSourceInfo getDefaultSource() {
        // elementAt would throw ArrayIndexOutOfBoundsException on an empty keys vector, but the
        // constructor always adds at least one key.
        return (MapSourceInfo) sourcesByKey.get(keys.elementAt(0));
    }


    /**
     * @param key Key of the map info
     * @return MapSourceInfo for the given key or null if there is none.
     */
    public final MapSourceInfo getSource(final String key) {
        if (sourcesByKey.containsKey(key)) {
            return (MapSourceInfo) sourcesByKey.get(key);
        }
        return null;
    }


    /**
     * @return Vector containing the map source keys.
     */
    public final Vector getKeys() {
        // Returns the live Vector, not a copy, so changes by callers alter the registry's key
        // order.
        return keys;
    }


    /**
     * Read the map source definitions file.
     *
     * @return true if the file was read and holds at least one map source
     */
    private boolean readDefinitions() {

        synchronized (sourcesByKey) {

            final String filePath = getDefinitionsFile();
            // A missing file returns false so the caller builds the defaults.
            if (new File(filePath).exists()) {

                // read definitions from xml file into registry

                final XmlElement root = new XmlElement();
                FileReader r = null;
                try {
                    r = new FileReader(filePath);
                    root.parse(r);
                    r.close();

                } catch (Exception e) {
                    MessageDialog.showMessage(
                        "Error reading map sources definition file '" + filePath + "', message: " + e.getMessage());
                    // A parse failure returns before any source is added; the finally block still
                    // closes the reader.
                    return false;
                } finally {
                    if (r != null) {
                        try {
                            r.close();
                        } catch (Exception ignored) {
                        }
                    }
                }

                final Vector elements = root.getChildren();
                // A file with no children counts as failure.
                if (elements == null || elements.size() == 0) {
                    return false;
                }

                // create map sources

                try {
                    for (Object o : elements) {
                        final XmlElement mapSource = (XmlElement) o;
                        // Children with other tag names are skipped; if none match, the map stays
                        // empty and false is returned.
                        if (!mapSource.getName().equals("mapSource")) {
                            continue;
                        }
                        MapSourceInfo source = new MapSourceInfo();

                        Map settings = mapSource.getAttributes();
                        source.name = SettingsXml.getString(settings, "name");
                        source.dirName = SettingsXml.getString(settings, "dirName");
                        source.copyright = SettingsXml.getString(settings, "copyright");
                        source.minZoom = SettingsXml.getInt(settings, "minZoom");
                        source.maxZoom = SettingsXml.getInt(settings, "maxZoom");
                        source.urlPattern = SettingsXml.getString(settings, "urlPattern");
                        source.hillShadeUrlPattern = SettingsXml.getString(settings, "hillShadeUrlPattern");
                        sourcesByKey.put(source.dirName, source);
                        names.add(source.name);
                        keys.add(source.dirName);

                        // hide the tile directory of the source
                        String hiddenName = SessionController.getInstance().getBaseDir() + File.separatorChar +
                            "map_images" + File.separatorChar + "." + source.dirName;
                        String nonHiddenName = SessionController.getInstance().getBaseDir() + File.separatorChar +
                            "map_images" + File.separatorChar + source.dirName;
                        // Renames an existing visible map_images folder for the source to its
                        // dot-prefixed name, e.g. osm becomes .osm, only when the hidden one is
                        // absent; the rename result is ignored, and this runs only on the read
                        // path.
                        if (new File(nonHiddenName).exists() && !new File(hiddenName).exists()) {
                            File mapDirFile = new File(nonHiddenName);
                            File mapDirFileHidden = new File(hiddenName);
                            mapDirFile.renameTo(mapDirFileHidden);
                        }
                    }

                    // True when at least one mapSource element was read.
                    return !sourcesByKey.isEmpty();

                } catch (Exception e) {
                    MessageDialog.showMessage(
                        "Error reading map source definitions file '" + filePath + "', message: " + e.getMessage());
                    // Undoes partial loading so that names, keys and the map stay parallel and the
                    // caller can fall back to the defaults.
                    sourcesByKey.clear();
                    names.clear();
                    keys.clear();
                    return false;
                }
            } else {
                return false;
            }
        }
    }


    public final void clearInstance() {
        // Drops the shared instance without building a new one; the next getInstance call rebuilds
        // it.
        instance = null;
    }
}

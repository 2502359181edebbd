/*
 * Keeps every waypoint in one Vector that the UI and the placemark download thread share, both
 * locking on the list itself. Each type is loaded from and saved to its own waypoints.xml: track
 * POIs in the profile directory, information POIs in a given folder, and every other type in the
 * base directory. The constructor reads the key and label table, loads the general waypoints,
 * sorts them by name and starts the downloader, which stopDownloader ends. The key and label
 * arrays are filled in matching pairs from one translated line.
 */
package app.waypoints;

import android.support.v4.media.h_2;
import android.support.v4.media.i_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import app.account.UserProfile;
import app.dialog.MessageDialog;
import app.session.SessionController;
import app.util.AltitudeUnit;
import app.util.UnitFormat;
import app.geo.GeoPoint2;
import i18n.Translations;
import xml.XmlElement;
import xmlutil.SettingsXml;

public final class WaypointList extends Vector
{
        public WaypointList()
        {
                // Builds a path from the base directory, the separator and "waypoints", then
                // creates it along with any missing parents.
                String appDir = AltitudeUnit.appendCharAndString(
                        (new StringBuilder()).append(SessionController.getInstance().getBaseDir()),
                        File.separatorChar, "waypoints");
                (new File(appDir)).mkdirs();
                loadKeys();
                load(Waypoint.GEN, null);
                // Only this first load is sorted; later loads and adds append at the end of the
                // list.
                synchronized (this)
                {
                        Collections.sort(this, new NameComparator());
                }
                downloader = new PlacemarkDownloader();
        }

        public void load(int source, String externalFileFolder)
        {
                // The whole reload holds the list's lock, so the downloader cannot change the list
                // between clearing and refilling.
                synchronized (this)
                {
                        // Old entries of this type are removed with plain remove rather than
                        // removeWaypoint, so clearing them does not rewrite the file that is about
                        // to be read.
                        Vector victims = new Vector();
                        for (Iterator i = iterator(); i.hasNext();)
                        {
                                Waypoint waypoint = (Waypoint)i.next();
                                if (waypoint.type == source)
                                        victims.add(waypoint);
                        }

                        Iterator j = victims.iterator();
                        while (j.hasNext())
                        {
                                Waypoint waypoint = (Waypoint)j.next();
                                remove(waypoint);
                        }
                        XmlElement parser = new XmlElement();
                        String appDir = SessionController.getInstance().getBaseDir();
                        // For INFORMATION_POI the caller's folder is used; every other type
                        // ignores it.
                        if (source == Waypoint.TRACK_POI)
                                appDir = UserProfile.getProfileDirectory();
                        if (source == Waypoint.INFORMATION_POI)
                                appDir = externalFileFolder;
                        appDir = appDir + File.separatorChar + "waypoints.xml";

                        File file = new File(appDir);
                        // A missing or empty file, or a read error, leaves this type with no
                        // waypoints, since they were already removed above.
                        if (file.exists())
                        {
                                if (file.length() == 0L)
                                        return;

                                try
                                {
                                        LineNumberReader input = new LineNumberReader(
                                                new InputStreamReader(
                                                          new FileInputStream(appDir)));
                                        try
                                        {
                                                parser.parse(input);
                                        }
                                        finally
                                        {
                                                input.close();
                                        }
                                }
                                catch (Exception ex)
                                {
                                        ex.printStackTrace();
                                        MessageDialog.showMessage("Error reading in waypoints file '" +
                                                                                 appDir + "', message: " + ex.getMessage());
                                        return;
                                }

                                Vector maybeWaypoints = parser.getChildren();
                                for (Iterator i = maybeWaypoints.iterator(); i.hasNext();)
                                {
                                        XmlElement vParser = (XmlElement)i.next();

                                        // Children with any other tag name are skipped.
                                        if ("waypoint".equals(vParser.getName()))
                                        {
                                                Map waypointInfo = vParser.getAttributes();

                                                String name = SettingsXml.getString(
                                                        waypointInfo, "name");
                                                String kind = SettingsXml.getString(
                                                        waypointInfo, "kind");

                                                Waypoint waypoint = new Waypoint();
                                                waypoint.name = name;
                                                waypoint.kind = kind;
                                                if (waypoint.name == null)
                                                        waypoint.name = "";

                                                // A missing name becomes empty text, and a missing
                                                // or empty kind becomes GEN. The type comes from the
                                                // source argument, not from the file.
                                                if (kind == null ||
                                                                kind.length() == 0)
                                                        waypoint.kind = "GEN";

                                                waypoint.position.latitude =
                                                        SettingsXml.getDouble(waypointInfo,
                                                                                                                 "latitude");
                                                waypoint.position.longitude =
                                                        SettingsXml.getDouble(waypointInfo,
                                                                                                                 "longitude");
                                                waypoint.type = source;
                                                waypoint.creationTime = SettingsXml.getLong(
                                                        waypointInfo, "creationTimestamp");
                                                waypoint.description = SettingsXml.getString(
                                                        waypointInfo, "description");
                                                // Entries are appended without re-sorting.
                                                add(waypoint);
                                        }
                                }
                        }
                }
        }

        public void save(int source, String externalFileFolder)
        {
                // Only waypoints of the given type are written. The XML is built in memory under
                // the lock and written to disk after the lock is released.
                XmlElement parser = new XmlElement();
                parser.setTagName("waypoints");
                synchronized (this)
                {
                        Waypoint waypoint;
                        for (Iterator i = iterator(); i.hasNext();)
                        {
                                waypoint = (Waypoint)i.next();
                                if (waypoint.type != source)
                                        continue;
                                XmlElement v = new XmlElement();
                                v.setTagName("waypoint");
                                parser.addChild(v);
                                SettingsXml.addSetting(v, "name", "" + waypoint.name);
                                SettingsXml.addSetting(v, "kind", "" + waypoint.kind);
                                // A null description is written as empty text.
                                SettingsXml.addSetting(v, "description",
                                                               waypoint.description == null ? "" : waypoint.description);
                                SettingsXml.addSetting(v, "latitude",
                                                               UnitFormat.formatPrecise(waypoint.position.latitude));
                                SettingsXml.addSetting(v, "longitude",
                                                               UnitFormat.formatPrecise(waypoint.position.longitude));
                                SettingsXml.addSetting(v, "creationTimestamp",
                                                               "" + waypoint.creationTime);
                        }
                }

                String appDir =
                        SessionController.getInstance().getBaseDir();
                // The directory is chosen the same way as in load. A null or empty directory, as
                // in save(INFORMATION_POI, null), writes nothing and reports nothing.
                if (source == Waypoint.INFORMATION_POI)
                        appDir = externalFileFolder;
                else if (source == Waypoint.TRACK_POI)
                        appDir = UserProfile.getProfileDirectory();
                if (appDir == null || appDir.length() == 0)
                        return;

                // The file is waypoints.xml inside the chosen directory, the same path load reads.
                appDir = i_2.a(appDir).
                        append(File.separatorChar).
                        append("waypoints.xml").
                        toString();

                try
                {
                        SettingsXml.writeXml(parser, appDir);
                }
                catch (Exception ex)
                {
                        // A write failure is shown to the user and printed; the list itself is
                        // unchanged.
                        MessageDialog.showMessage("Error writing to waypoints file '" +
                                appDir + "', message: " + ex.getMessage());
                        ex.printStackTrace();
                        return;
                }
        }

        public String toString()
        {
                String sum = "";
                for (Iterator i = iterator(); i.hasNext();)
                {
                        Waypoint waypoint = (Waypoint)i.next();
                        sum = h_2.c(i_2.a(sum),
                                        waypoint.name, " ");
                }
                return sum;
        }

        /**
         * Returns the label paired with a key. An unknown key gives the first label, through
         * indexOfKey's fallback.
         */
        public String labelFor(String namespace)
        {
                return labels[indexOfKey(namespace)];
        }

        public Waypoint nearestWaypoint(GeoPoint2 position,
                        int radius)
        {
                // A position of (0, 0) means no position and returns null.
                if (position.latitude == 0 && position.longitude == 0)
                {
                        return null;
                }

                Waypoint nearest = null;
                double leastDistance = Double.MAX_VALUE;

                synchronized (this)
                {
                        for (Iterator i = iterator(); i.hasNext();)
                        {
                                Waypoint waypoint = (Waypoint)i.next();
                                if (waypoint.type == Waypoint.ATHLETE_POI)
                                        // Athletes are not taken into account.
                                        continue;

                                // A waypoint must be strictly inside the radius and closer than
                                // every earlier one, so on a tie the earlier waypoint wins. For
                                // example, distances 50 and 30 with radius 40 return the second;
                                // with radius 25 the result is null.
                                double distance = waypoint.position.distanceTo(position);

                                if (distance < leastDistance && distance < radius)
                                {
                                        leastDistance = distance;
                                        nearest = waypoint;
                                }
                        }
                }

                return nearest;
        }

        /**
         * Returns the array itself, not a copy. loadKeys replaces the array with a new one rather
         * than changing it in place.
         */
        public String[] getKeys()
        {
                return keys;
        }

        /**
         * A linear search in load order. A key's position is also the index of its label.
         */
        public int indexOfKey(String key)
        {
                synchronized (this)
                {
                        int count = 0;
                        for (String k: keys)
                        {
                                if (k.equals(key))
                                        return count;
                                count++;
                        }
                        // Unknown keys fall back to the first entry.
                        return 0;
                }
        }

        public String[] getLabels()
        {
                return labels;
        }

        /**
         * Removes the first element equal to the argument; Waypoint does not override equals, so
         * this means the same object. Afterwards, GEN, TRACK_POI and any other unlisted type
         * rewrite their file through save, while placemarks, information POIs and athletes are not
         * saved.
         */
        public void removeWaypoint(Waypoint waypoint)
        {
                if (waypoint != null)
                {
                        remove(waypoint);
                        switch (waypoint.type)
                        {
                        case Waypoint.PLACEMARK:
                        case Waypoint.INFORMATION_POI:
                        case Waypoint.ATHLETE_POI:
                                break;
                        default:
                                save(waypoint.type, null);
                        }
                }
        }

        /**
         * Sets the flag and interrupts the thread so it wakes from its sleep. join then blocks the
         * caller until run returns, which can mean waiting for a round's HTTP request to finish.
         * Exceptions are ignored, and the flag is cleared afterwards.
         */
        public void stopDownloader()
        {
                if (downloader != null)
                {
                        downloader.stopRequested = true;
                        if (downloader.thread != null)
                                try
                                {
                                        downloader.thread.interrupt();
                                        downloader.thread.join();
                                }
                                catch (Exception ex)
                                {
                                }
                        downloader.stopRequested = false;
                }
        }

        PlacemarkDownloader downloader = null;

        /**
         * Parallel arrays: labels[i] is the label for keys[i]. Both are filled by loadKeys.
         */
        String keys[];
        String labels[];

        public void loadKeys()
        {
                synchronized (this)
                {
                        // The translated line holds keys and labels alternating, separated by
                        // semicolons. For example, a;A;b;B gives keys a and b with labels A and B;
                        // with an odd count, the integer halving drops the last item.
                        String s = Translations.getLine(152);
                        String pairs[] = UnitFormat.split(s, ';');
                        keys = new String[pairs.length / 2];
                        labels = new String[pairs.length / 2];
                        for (int i = 0; i < keys.length; i++)
                        {
                                keys[i] = pairs[i * 2];
                                labels[i] = pairs[i * 2 + 1];
                        }
                }
        }
}

/*
 * Holds one map mark: its position, name, description, creation time, a string kind and an int
 * type. The type decides which file the mark is loaded from and saved to. pathTo keeps its last
 * computed relative position and reuses it while the destination stays the same.
 */
package app.waypoints;

import java.util.Date;

import geo.GeoMath;
import app.geo.GeoPoint;
import app.geo.GeoPoint2;

public final class Waypoint
{
        /**
         * lastPosition is read only when cachedPath is non-null, and the two are set together, so
         * the first call never touches a null lastPosition.
         */
        public GeoPoint pathTo(GeoPoint2 destination)
        {
                // The path is cached until the destination changes.
                if (cachedPath == null ||
                                destination.latitude != lastPosition.latitude ||
                                destination.longitude != lastPosition.longitude)
                {
                        cachedPath = GeoMath.relativePosition(position.longitude, position.latitude,
                                                          destination.longitude, destination.latitude,
                                                          6.371007E06);
                        lastPosition = new GeoPoint2();
                        lastPosition.latitude = destination.latitude;
                        lastPosition.longitude = destination.longitude;
                }

                return cachedPath;
        }

        public void clearCache()
        {
                lastPosition = new GeoPoint2();
        }

        /**
         * Type codes. load and save pick their file by type, and removal, the nearest-waypoint
         * search and the downloader handle some types separately.
         */
        public static final int GEN = 1,
                                                        TRACK_POI = 2,
                                                        PLACEMARK = 5,
                                                        ATHLETE_POI = 4,
                                                        INFORMATION_POI = 3;

 GeoPoint2 lastPosition;
        GeoPoint cachedPath;

 public String key;

 public long         creationTime = new Date().getTime();
 public GeoPoint2 position = new GeoPoint2();
 public String kind = "GEN";
 public int          type = GEN;
 public String name = "",
                description = "";
}

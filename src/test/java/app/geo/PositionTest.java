/*
 * Checks GeoPoint2 distances on a sphere and metre offsets made with move, then Waypoint.pathTo as
 * an east/north vector in metres.
 */
package app.geo;

import static org.junit.Assert.assertEquals;

import app.waypoints.Waypoint;
import org.junit.Test;

public class PositionTest
{
    /**
     * Sets the public fields on a default GeoPoint2 and leaves all other fields as they are.
     */
    static GeoPoint2 at(double latitude, double longitude)
    {
        GeoPoint2 p = new GeoPoint2();
        p.latitude = latitude;
        p.longitude = longitude;
        return p;
    }

    @Test
    public void distanceAndDirectionBetweenKnownPoints()
    {
        // Paris to London on the 6371007 m sphere
        assertEquals(343556, at(48.8566, 2.3522).distanceTo(at(51.5074, -0.1278)), 1);
        // One degree of latitude on the 6371007 m sphere is 6371007 × π / 180 ≈ 111195 m.
        assertEquals(111195, at(0, 0).distanceTo(at(1, 0)), 1);

        GeoPoint2 here = at(47.0, 8.0);
        // The points are moved on clones, so here stays where it is as the reference.
        GeoPoint2 north = here.clone();
        north.move(1000, 0);
        assertEquals(1000, north.distanceTo(here), 0.5);
        GeoPoint2 east = here.clone();
        east.move(0, 500);
        assertEquals(500, east.distanceTo(here), 0.5);

        // a waypoint's way from here: x east, y north
        Waypoint w = new Waypoint();
        w.position = north;
        GeoPoint way = w.pathTo(here);
        assertEquals(0, way.x, 0.5);
        assertEquals(1000, way.y, 0.5);
        w.position = east;
        // Once the position has changed, the cache is cleared before the way is asked for again.
        w.clearCache();
        way = w.pathTo(here);
        assertEquals(500, way.x, 0.5);
        assertEquals(0, way.y, 0.5);
    }
}

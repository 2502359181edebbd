package app.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.geo.GeoPoint2;
import kml.KmlParser;
import xml.XmlElement;
import xmlutil.SettingsXml;

@RunWith(RobolectricTestRunner.class)
public class GpxParserTest
{
    private static GeoPoint2 point(double lat, double lon, double alt)
    {
        GeoPoint2 p = new GeoPoint2();
        p.latitude = lat;
        p.longitude = lon;
        p.altitude = alt;
        return p;
    }

    private static File temp(String suffix) throws Exception
    {
        File f = File.createTempFile("track", suffix);
        f.deleteOnExit();
        return f;
    }

    // A training exported as GPX (split at a resume) is read back as the points of a route.
    @Test
    public void trainingTrackIsReadBackAsRoute() throws Exception
    {
        GpxParser out = new GpxParser();
        out.setName("Evening run");
        out.setTrackPoints(new Vector(Arrays.asList(point(47.1, 8.1, 400), point(47.2, 8.2, 410), point(47.3, 8.3, 420))));
        out.setTimes(new Vector(Arrays.asList(1700000000000L, 1700000010000L, 1700000600000L)));
        out.setElevations(new Vector(Arrays.asList(400.0, 410.0, 420.0)));
        out.setHeartRates(new ArrayList(Arrays.asList(120, 130, 140)));
        out.setLapIndices(new ArrayList(Arrays.asList(2)));
        File f = temp(".gpx");
        assertNull(out.write(f.getPath()));

        GpxParser in = new GpxParser();
        assertTrue(in.read(f.getPath()));
        assertEquals("Evening run", in.getName());
        assertEquals(3, in.getPoints().size());
        GeoPoint2 last = (GeoPoint2) in.getPoints().lastElement();
        assertEquals(47.3, last.latitude, 0);
        assertEquals(8.3, last.longitude, 0);
        assertEquals(420, last.altitude, 0);
        XmlElement root = new XmlElement();
        root.parse(new FileReader(f));
        assertEquals(2, root.child("trk").getChildren().size() - 1);
    }

    // Exported waypoints come back with their names, and their box calibrates a map image.
    @Test
    public void waypointsGiveMapCorners() throws Exception
    {
        GpxWaypoint a = new GpxWaypoint();
        a.name = "Hut & lake";
        a.point.latitude = 47.5;
        a.point.longitude = 8.0;
        GpxWaypoint b = new GpxWaypoint();
        b.point.latitude = 47.0;
        b.point.longitude = 8.5;
        GpxParser out = new GpxParser();
        out.setWaypoints(new Vector(Arrays.asList(a, b)));
        File f = temp(".gpx");
        assertNull(out.write(f.getPath()));

        GpxParser in = new GpxParser();
        assertTrue(in.read(f.getPath()));
        assertEquals("Hut & lake", ((GpxWaypoint) in.getWaypoints().firstElement()).name);
        assertEquals(47.5, in.getUpperLeft().latitude, 0);
        assertEquals(8.0, in.getUpperLeft().longitude, 0);
        assertEquals(47.0, in.getLowerRight().latitude, 0);
        assertEquals(8.5, in.getLowerRight().longitude, 0);
        assertFalse(new GpxParser().read(temp(".gpx").getPath()));
    }

    // A training exported as KML is read back as a route's points.
    @Test
    public void kmlTrackIsReadBack() throws Exception
    {
        KmlParser out = new KmlParser();
        out.setName("Ride");
        out.setPoints(new Vector(Arrays.asList(point(46.9, 7.4, 540), point(46.95, 7.45, 560.5))));
        File f = temp(".kml");
        SettingsXml.writeXml(out.build(), f.getPath());

        XmlElement root = new XmlElement();
        root.parse(new FileReader(f));
        KmlParser in = new KmlParser();
        in.parse(root);
        assertEquals("Ride", in.getName());
        assertEquals(2, in.getPoints().size());
        GeoPoint2 p = (GeoPoint2) in.getPoints().lastElement();
        assertEquals(46.95, p.latitude, 0);
        assertEquals(7.45, p.longitude, 0);
        assertEquals(560.5, p.altitude, 0);
    }
}

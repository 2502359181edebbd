package route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import app.geo.GeoPoint2;
import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Turn detection on a route and following it: the points kept, the turns found, the turn ahead,
 * the distance left and the end reached.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTest
{
    static final GeoPoint2 START = point(47, 8, 0, 0);

    static GeoPoint2 point(double latitude, double longitude, double north, double east)
    {
        GeoPoint2 p = new GeoPoint2();
        p.latitude = latitude;
        p.longitude = longitude;
        p.move(north, east);
        return p;
    }

    /** Points 100 m apart: the given number north, then east after a bend of the given angle. */
    static Vector<GeoPoint2> bend(int north, int angle, int after)
    {
        Vector<GeoPoint2> points = new Vector<>();
        for (int i = 0; i <= north; i++)
            points.add(point(47, 8, i * 100, 0));
        GeoPoint2 corner = points.lastElement();
        for (int i = 1; i <= after; i++)
            points.add(point(corner.latitude, corner.longitude, i * 100 * Math.cos(Math.toRadians(angle)),
                    i * 100 * Math.sin(Math.toRadians(angle))));
        return points;
    }

    @Test
    public void turnsAreFoundAtTheCornersOnly()
    {
        AppHarness.session();
        // Straight stretches are thinned to their ends; the right turn is +90.
        Route route = new Route(bend(4, 90, 4), START, false);
        assertEquals(3, route.getPointCount());
        assertEquals(1, route.turns.size());
        Turn turn = (Turn) route.turns.get(0);
        assertEquals(1, turn.pointIndex);
        assertEquals(90, turn.offset, 1);
        // A bend of 20 degrees is no turn, and a left turn is negative.
        assertTrue(new Route(bend(4, 20, 4), START, false).turns.isEmpty());
        assertEquals(-90, ((Turn) new Route(bend(4, -90, 4), START, false).turns.get(0)).offset, 1);

        // A planned route with crossroads marks: only marked points turn, from 12 degrees on.
        Vector<GeoPoint2> planned = bend(4, 20, 4);
        planned.get(4).quality = 3;
        Vector<GeoPoint2> unmarked = bend(4, 90, 4);
        Route route2 = new Route(planned, START, true);
        assertSame(planned.get(4), route2.getPoint(((Turn) route2.turns.get(0)).pointIndex));
        assertTrue(new Route(unmarked, START, true).turns.isEmpty());
    }

    @Test
    public void followingTheRouteGivesTheTurnAheadAndTheDistanceLeft()
    {
        AppHarness.session();
        Progress progress = new Progress();
        Route route = new Route(bend(4, 90, 4), START, false);
        progress.setRoute(route);

        // 100 m along the first leg, heading north: the right turn lies 300 m ahead.
        GeoPoint2 here = point(47, 8, 100, 0);
        progress.updatePosition(here, here);
        assertEquals(90, route.selectTurn(here, 0), 1);
        assertEquals(300, route.updateLastDistance(here), 1);
        assertEquals(700, progress.getRemainingDistance(), 1);
        // Heading back south, far from the turn, no turn is given.
        assertEquals(0, route.selectTurn(here, 180));

        // On the second leg no turn is left; at its end the route is finished.
        GeoPoint2 corner = route.getPoint(1);
        here = point(corner.latitude, corner.longitude, 0, 100);
        progress.updatePosition(here, here);
        assertEquals(0, route.selectTurn(here, 90));
        assertEquals(300, progress.getRemainingDistance(), 1);
        assertFalse(route.isFinished());
        here = point(corner.latitude, corner.longitude, 0, 395);
        progress.updatePosition(here, here);
        assertTrue(route.isFinished());
        assertEquals(5, progress.getRemainingDistance(), 1);
    }
}

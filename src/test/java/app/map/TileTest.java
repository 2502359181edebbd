package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Map tiles: the tile of a position in the common web map numbering, and the area it covers. */
public class TileTest
{
    @Test
    public void theTileOfAPositionCoversIt()
    {
        Tile tile = new Tile("osm", false);
        tile.setFromLatLon(47.3769, 8.5417, 15);
        assertEquals(17161, tile.x);
        assertEquals(11474, tile.y);
        tile.setFromLatLon(-33.8688, 151.2093, 10);
        assertEquals(942, tile.x);
        assertEquals(614, tile.y);
        for (int zoom = 1; zoom <= 17; zoom++)
        {
            tile.setFromLatLon(-33.8688, 151.2093, zoom);
            tile.updateCorners();
            assertTrue(tile.topLeft.latitude > -33.8688 && tile.bottomRight.latitude <= -33.8688);
            assertTrue(tile.topLeft.longitude <= 151.2093 && tile.bottomRight.longitude > 151.2093);
        }
        // The one tile of zoom 0 is the whole web map.
        Tile world = new Tile("osm", false);
        world.updateCorners();
        assertEquals(85.0511, world.topLeft.latitude, 1e-4);
        assertEquals(-85.0511, world.bottomRight.latitude, 1e-4);
        assertEquals(180, world.bottomRight.longitude, 1e-9);
    }
}

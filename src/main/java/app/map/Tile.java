/*
 * Describes one map tile by zoom, x and y, builds its image path basePath/zoom/x/y.png and creates
 * its MapImage on first request. setFromLatLon picks the tile that contains a coordinate.
 * updateCorners turns the tile numbers back into Mercator corner coordinates and copies them onto
 * the image if it exists.
 */
package app.map;

import app.text.Strings;
import geo.GeoMath;
import app.geo.GeoPoint2;
import java.io.File;

public final class Tile {
    public int zoom;
    public int x;
    public int y;
    public GeoPoint2 topLeft;
    public GeoPoint2 bottomRight;
    /**
     * Number of the last getVisibleTiles request that used this tile; tiles with an older value
     * are evicted from the downloader's cache.
     */
    public int frame;
    MapImage job;
    String basePath;
    boolean useHillShade;

    public Tile(String basePath, boolean useHillShade) {
        this.topLeft = new GeoPoint2();
        this.bottomRight = new GeoPoint2();
        this.job = null;
        this.useHillShade = useHillShade;
        this.basePath = basePath.endsWith(".ratlas")
                ? basePath
                : Strings.concat(".", basePath);
    }

    public final MapImage getImage() {
        if (this.job != null) {
            return this.job;
        } else {
            this.job = new MapImage(this.getPath(), this.useHillShade);
            this.job.upperLeft = this.topLeft;
            this.job.lowerRight = this.bottomRight;
            this.job.imageDiameter = 362;
            return this.job;
        }
    }

    public final String getPath() {
        return this.basePath + File.separatorChar + this.zoom + File.separatorChar + this.x + File.separatorChar + this.y + ".png";
    }

    // Mercator y value of the maximum latitude 85.0511 degrees
    static double mercatorLimit;

    static {
        // ln(sec φ + tan φ) at 85.0511 degrees is close to π, so the Mercator y range spans about
        // 2π, matching the longitude range in radians.
        double maxLatRadians = GeoMath.toRadians(85.0511);
        double tan = Math.tan(maxLatRadians);
        mercatorLimit = Math.log(1.0 / Math.cos(maxLatRadians) + tan);
    }

    static double gudermannian(double value) {
        // Equals atan(sinh(value)) converted to degrees, the inverse of the Mercator y formula.
        return Math.atan((Math.pow(2.718281828459045, value) - Math.pow(2.718281828459045, -value)) / 2.0) * 180.0
                / 3.141592653589793;
    }

    // Computes the geographic corners of this tile from its zoom, x and y
    public final void updateCorners() {
        // Example: zoom 1, x 1, y 1 gives tileSpan 0.5 and top 0.5, so north = gudermannian(0) = 0
        // and south = gudermannian(-mercatorLimit) ≈ -85.0511; west = 1 × 180 - 180 = 0 and east
        // is 180.
        double tileSpan = 1.0 / (double) (1 << this.zoom);
        double top = (double) this.y * tileSpan;
        double range = 2.0 * mercatorLimit;
        double north = gudermannian(mercatorLimit - top * range);
        double south = gudermannian(mercatorLimit - range * (top + tileSpan));
        double width = tileSpan * 360.0;
        double west = (double) this.x * width + -180.0;
        this.topLeft.latitude = north;
        this.topLeft.longitude = west;
        this.bottomRight.latitude = south;
        this.bottomRight.longitude = width + west;
        if (this.job != null) {
            this.job.upperLeft = this.topLeft;
            this.job.lowerRight = this.bottomRight;
            this.job.imageDiameter = 362;
        }

    }

    public final void setFromLatLon(double lat, double lon, int zoom) {
        // Example: lat 0, lon 0, zoom 1 gives tileCount 2 and mercatorY (1 - ln(1)/π)/2 = 0.5, so
        // x = floor(180/360 × 2) = 1 and y = floor(0.5 × 2) = 1.
        double tileCount = (double) (2 << zoom - 1);
        double latRadians = lat * 3.141592653589793 / 180.0;
        double tan = Math.tan(latRadians);
        double mercatorY = (1.0 - Math.log(1.0 / Math.cos(latRadians) + tan) / 3.141592653589793) / 2.0;
        this.x = (int) Math.floor((lon + 180.0) / 360.0 * tileCount);
        this.y = (int) Math.floor(mercatorY * tileCount);
        this.zoom = zoom;
    }
}

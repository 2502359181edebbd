package app.sport;

import app.geo.GeoPoint;
import app.geo.GeoPoint2;
import app.geo.PixelCoords;
import geo.GeoMath;
import location.LocationProvider;

/**
 * The view of a map panel: its place on the screen, the scale, the rotation and where it looks.
 * Positions relative to the reference point are in metres (x east, y north); pixel coordinates
 * are relative to the panel, with y counting up from its bottom edge.
 */
public class MapState {

    /** Metres per pixel of an OSM tile at zoom 0 on the equator. */
    static final double ZOOM0_SCALE = 156543.034;

    int left, top, width, height;

    /** Metres per pixel. */
    double scale = 5;

    /** Degrees the map is turned, so that this heading points up. */
    double rotation;

    boolean autoRotate;

    /** 1 fits the whole track, 2 and 3 pan freely, 4 follows the position. */
    int mode = 1;

    /** The point relative positions refer to, and the view centre relative to it. */
    GeoPoint2 reference = new GeoPoint2();
    GeoPoint origin = new GeoPoint();

    public final void setLeft(int left) {
        this.left = left;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return mode;
    }

    public final void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
        if (!autoRotate)
            rotation = 0;
    }

    public final double getScale() {
        return scale;
    }

    /**
     * Scales below 0.1 metres per pixel are raised to 0.1.
     */
    public final void setScale(double metresPerPixel) {
        scale = Math.max(0.1, metresPerPixel);
    }

    /**
     * The OSM zoom level whose tiles show this scale at the reference latitude, e.g. about 15 at
     * 4.8 metres per pixel on the equator.
     */
    public final int getZoom() {
        return (int) Math.round(Math.log(zoom0Scale() / scale) / Math.log(2));
    }

    /**
     * Levels are kept within 2..19.
     */
    public final void setZoom(int zoom) {
        zoom = Math.max(2, Math.min(19, zoom));
        scale = zoom0Scale() / (1 << zoom);
    }

    final double zoom0Scale() {
        return ZOOM0_SCALE * Math.cos(GeoMath.toRadians(reference.latitude));
    }

    /**
     * The view centre relative to the reference point, in metres.
     */
    public final GeoPoint getOrigin() {
        return origin;
    }

    public final GeoPoint2 getCenter() {
        GeoPoint2 center = reference.clone();
        center.move(origin.y, origin.x);
        return center;
    }

    /**
     * Shows the given point in the middle. Relative positions keep referring to the GPS position
     * once there is one, as the callers measure theirs from it (LocationProvider.getPoint(false)).
     */
    public final void setCenter(GeoPoint2 center) {
        GeoPoint2 gps = LocationProvider.getPoint(false);
        reference = gps.isZero() ? center.clone() : gps.clone();
        origin = geoToRelative(center, reference);
    }

    /**
     * Moves the view by the given pixels, e.g. (10,0) shows what lies 10 pixels to the right.
     */
    public final void pan(double dx, double dy) {
        GeoPoint d = new GeoPoint(dx * scale, dy * scale);
        d.rotate(rotation);
        origin = new GeoPoint(origin.x + d.x, origin.y + d.y);
    }

    public final GeoPoint geoToRelative(GeoPoint2 point, GeoPoint2 viewPoint) {
        return GeoMath.relativePosition(point.longitude, point.latitude, viewPoint.longitude, viewPoint.latitude, GeoMath.EARTH_RADIUS);
    }

    public final PixelCoords relativeToScreen(GeoPoint relative) {
        GeoPoint d = new GeoPoint((relative.x - origin.x) / scale, (relative.y - origin.y) / scale);
        d.rotate(-rotation);
        return new PixelCoords((int) Math.round(width / 2.0 + d.x), (int) Math.round(height / 2.0 + d.y));
    }

    public final PixelCoords geoToScreen(GeoPoint2 point, GeoPoint2 viewPoint) {
        return relativeToScreen(geoToRelative(point, viewPoint));
    }

    /**
     * The position shown at the given pixel, for a view whose relative positions refer to
     * viewPoint.
     */
    public final GeoPoint2 toGeoPoint(PixelCoords pixel, GeoPoint2 viewPoint) {
        GeoPoint d = new GeoPoint(pixel.x - width / 2.0, pixel.y - height / 2.0);
        d.rotate(rotation);
        GeoPoint2 point = viewPoint.clone();
        point.move(origin.y + d.y * scale, origin.x + d.x * scale);
        return point;
    }
}

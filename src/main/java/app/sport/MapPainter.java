package app.sport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.core.ActionDispatcher;
import app.geo.GeoPoint;
import app.geo.GeoPoint2;
import app.geo.PixelCoords;
import app.map.MapImage;
import app.map.MapSourceInfo;
import app.map.MapSourceRegistry;
import app.session.SessionController;
import app.training2.Interval;
import app.training2.Record;
import app.training2.Track;
import app.training2.TrainingProfile;
import app.waypoints.Waypoint;
import app.waypoints.WaypointList;
import app.zenletro.ZenleTroStore;
import geometry.Bounds;
import route.Progress;
import route.Route;

import java.util.Vector;

/**
 * Draws the map of a training: map images and tiles, grid, the route being followed, the track,
 * laps and pauses, waypoints and the position, then scale bar, compass and attribution on top.
 * What is shown follows the public flags.
 */
public final class MapPainter extends MapState {

    public boolean showGrid = true, showScale = true, showCompass = true, showWaypoints = true,
        showLaps = true, showPauses, showTrackInfo, showNaviInfo = true, showITM,
        showMapImages = true, showOpenStreetMap;
    public boolean drawTrack = true, drawLabels = true, drawSpeed, drawElevation, drawStartEnd = true,
        drawBorder;
    public boolean osmAutomaticDownload, centerOnPosition, editMode;
    public String osmTilesType;

    final Paint trackPaint = stroke(Color.BLUE, 3), routePaint = stroke(Color.GREEN, 3),
        itmPaint = stroke(Color.GRAY, 2), gridPaint = stroke(Color.argb(96, 0, 0, 0), 1),
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint customTrackPaint;

    boolean trackVisible = true;
    int compassX, compassY, compassSize;
    Waypoint marker;
    GeoPoint2 routePosition, position;
    TaggedValue hitResult;
    TrainingProfile profile;
    Route route;

    /** Screen bounds of the waypoints last drawn, for hitTest. */
    final Vector hitAreas = new Vector();

    static Paint stroke(int color, float width) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(width);
        return p;
    }

    static float dp(float value) {
        return (float) (value * ActionDispatcher.density);
    }

    /**
     * The colour codes of the track, route and ITM lines (SportColors.parseSport of the names).
     */
    public final void setColors(int track, int route, int itm) {
        trackPaint.setColor(SportColors.sportColor(track));
        routePaint.setColor(SportColors.sportColor(route));
        itmPaint.setColor(SportColors.sportColor(itm));
    }

    /**
     * The track is drawn with this paint from now on.
     */
    public final void setPaint(Paint paint) {
        customTrackPaint = paint;
    }

    /**
     * Whether the current position is marked.
     */
    public final void setTrackVisible(boolean visible) {
        trackVisible = visible;
    }

    public final void setCompassPosition(int x, int y, int size) {
        compassX = x;
        compassY = y;
        compassSize = size;
    }

    public final void setMarker(Waypoint waypoint) {
        marker = waypoint;
    }

    /**
     * A point to be shown: it is marked, and the map is centred on it.
     */
    public final void setRoutePosition(GeoPoint2 pos) {
        routePosition = pos;
        if (pos != null)
            setCenter(pos);
    }

    public final void setHitResult(TaggedValue hit) {
        hitResult = hit;
    }

    /**
     * The position last drawn, or the GPS position before the first drawing.
     */
    public final GeoPoint2 getPosition() {
        return position != null ? position : SessionController.getInstance().getLocationSource().getPosition();
    }

    /**
     * The waypoint drawn at the pixel (x, y), y counting down from the top of the panel: code 2 and
     * the waypoint, or null. Without waypoints only the position counts: code 1.
     */
    public final TaggedValue hitTest(boolean waypoints, int x, int y) {
        synchronized (hitAreas) {
            for (int i = hitAreas.size() - 1; i >= 0; i--) {
                TaggedValue area = (TaggedValue) hitAreas.elementAt(i);
                if ((waypoints || area.code != 2) && area.source.contains(x, y))
                    return area;
            }
        }
        return null;
    }

    /**
     * Takes the training and route to draw and places the view for the mode: the whole track and
     * route in mode 1, the position in mode 4 (or with centerOnPosition), where it was panned to
     * otherwise. The track's relative points are projected around the view's reference.
     */
    public final void loadProfile(TrainingProfile p, Route r) {
        profile = p;
        route = r;
        GeoPoint2 gps = SessionController.getInstance().getLocationSource().getPosition();
        if (autoRotate && p != null && p.getLastEntry() != null && !Double.isNaN(p.getLastEntry().gain))
            rotation = p.getLastEntry().gain;
        if ((mode == 4 || centerOnPosition) && gps != null && !gps.isZero()) {
            setCenter(gps);
        } else if (mode != 1) {
            setCenter(getCenter());
        } else if (reference.isZero() && gps != null) {
            setCenter(gps);
        }
        if (p != null)
            p.reprojectRoute(reference);
        if (mode == 1)
            fitAll();
    }

    /**
     * Centres the track and route and scales them to fill nine tenths of the panel.
     */
    final void fitAll() {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        if (profile != null && profile.routeMinX != Double.MAX_VALUE) {
            minX = profile.routeMinX;
            minY = profile.routeMinY;
            maxX = profile.routeMaxX;
            maxY = profile.routeMaxY;
        }
        if (route != null) {
            for (int i = 0; i < route.getPointCount(); i++) {
                GeoPoint rel = geoToRelative(route.getPoint(i), reference);
                minX = Math.min(minX, rel.x);
                maxX = Math.max(maxX, rel.x);
                minY = Math.min(minY, rel.y);
                maxY = Math.max(maxY, rel.y);
            }
        }
        if (minX > maxX || width <= 0 || height <= 0)
            return;
        origin = new GeoPoint((minX + maxX) / 2, (minY + maxY) / 2);
        rotation = 0;
        setScale(Math.max((maxX - minX) / (width * 0.9), (maxY - minY) / (height * 0.9)));
    }

    public final void draw(TrainingProfile p, WaypointList waypoints, Progress progress, ZenleTroStore store, Canvas canvas) {
        renderTrack(p, waypoints, progress, store, canvas, SessionController.getInstance().getLocationSource().getPosition());
    }

    /**
     * Draws the map with the given position marked.
     */
    public final void renderTrack(TrainingProfile p, WaypointList waypoints, Progress progress, ZenleTroStore store,
            Canvas canvas, GeoPoint2 current) {
        if (width <= 0 || height <= 0)
            return;
        position = current;
        canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
        if (showMapImages || showOpenStreetMap)
            drawImages(canvas);
        if (showGrid)
            drawGrid(canvas);
        Route r = progress != null && progress.getRoute() != null ? progress.getRoute() : route;
        if (r != null && showNaviInfo)
            drawRoute(canvas, r);
        if (p != null && drawTrack)
            drawTrackLine(canvas, p);
        if (p != null && showLaps)
            drawOverlay(canvas, p.getSnapshots(), 0, reference);
        if (p != null && showPauses)
            drawOverlay(canvas, p.getPauses(), 0, reference);
        synchronized (hitAreas) {
            hitAreas.clear();
            if (waypoints != null && showWaypoints)
                drawWaypoints(canvas, waypoints);
            if (current != null && trackVisible && !current.isZero())
                drawPosition(canvas, current);
        }
        if (routePosition != null && !routePosition.isZero())
            drawDot(canvas, geoToRelative(routePosition, reference), routePaint.getColor(), dp(6));
        if (drawBorder)
            canvas.drawRect(left, top, left + width - 1, top + height - 1, gridPaint);
        canvas.restore();
    }

    final float screenX(PixelCoords px) {
        return left + px.x;
    }

    final float screenY(PixelCoords px) {
        return top + height - px.y;
    }

    /**
     * Map images, then the tiles of the chosen source, finest last.
     */
    final void drawImages(Canvas canvas) {
        GeoPoint2 nw = toGeoPoint(new PixelCoords(0, height), reference);
        GeoPoint2 se = toGeoPoint(new PixelCoords(width, 0), reference);
        Vector images = SessionController.getInstance().getUploader().findPoints(nw, se, getZoom(), showMapImages,
            showOpenStreetMap, osmAutomaticDownload, true, osmTilesType);
        for (Object o : images) {
            MapImage image = (MapImage) o;
            Bitmap bitmap = image.getBitmap();
            if (bitmap == null)
                continue;
            Bounds b = image.computeScreenRect(reference, this);
            Rect target = new Rect(left + b.x, top + b.y, left + b.x + b.width, top + b.y + b.height);
            canvas.drawBitmap(bitmap, null, target, null);
            Bitmap shade = image.getHillShadeBitmap();
            if (shade != null)
                canvas.drawBitmap(shade, null, target, null);
        }
    }

    /**
     * Lines every 1, 2 or 5 times a power of ten metres, at least 60 pixels apart.
     */
    final void drawGrid(Canvas canvas) {
        double step = niceLength(dp(60) * scale);
        double half = Math.hypot(width, height) / 2 * scale;
        double x0 = Math.floor((origin.x - half) / step) * step, y0 = Math.floor((origin.y - half) / step) * step;
        for (double v = 0; v <= 2 * half + step; v += step) {
            line(canvas, new GeoPoint(x0 + v, origin.y - half), new GeoPoint(x0 + v, origin.y + half), gridPaint);
            line(canvas, new GeoPoint(origin.x - half, y0 + v), new GeoPoint(origin.x + half, y0 + v), gridPaint);
        }
    }

    /**
     * The smallest 1, 2 or 5 times a power of ten that is at least the given length.
     */
    static double niceLength(double length) {
        double p = Math.pow(10, Math.floor(Math.log10(Math.max(length, 0.1))));
        return length <= p ? p : length <= 2 * p ? 2 * p : length <= 5 * p ? 5 * p : 10 * p;
    }

    final void line(Canvas canvas, GeoPoint a, GeoPoint b, Paint paint) {
        PixelCoords pa = relativeToScreen(a), pb = relativeToScreen(b);
        canvas.drawLine(screenX(pa), screenY(pa), screenX(pb), screenY(pb), paint);
    }

    final void drawRoute(Canvas canvas, Route r) {
        Path path = new Path();
        for (int i = 0; i < r.getPointCount(); i++) {
            PixelCoords px = relativeToScreen(geoToRelative(r.getPoint(i), reference));
            if (i == 0)
                path.moveTo(screenX(px), screenY(px));
            else
                path.lineTo(screenX(px), screenY(px));
        }
        canvas.drawPath(path, routePaint);
        // While the route is edited its points can be seen.
        for (int i = 0; editMode && i < r.getPointCount(); i++)
            drawDot(canvas, geoToRelative(r.getPoint(i), reference), routePaint.getColor(), dp(4));
    }

    /**
     * The track through its relative points; a point at Double.MAX_VALUE breaks it. With drawSpeed
     * or drawElevation each piece is coloured from blue (lowest) to red (highest) by the record it
     * ends at.
     */
    final void drawTrackLine(Canvas canvas, TrainingProfile p) {
        Paint paint = customTrackPaint != null ? customTrackPaint : trackPaint;
        Vector points = p.getRoutePoints(), entries = p.getRouteEntries();
        boolean coloured = (drawSpeed || drawElevation) && entries.size() == points.size();
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        if (coloured) {
            for (Object o : entries) {
                double v = value((Record) o);
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        Paint piece = new Paint(paint);
        PixelCoords last = null, first = null;
        synchronized (points) {
            for (int i = 0; i < points.size(); i++) {
                GeoPoint g = (GeoPoint) points.elementAt(i);
                if (g.x == Double.MAX_VALUE) {
                    last = null;
                    continue;
                }
                PixelCoords px = relativeToScreen(g);
                if (first == null)
                    first = px;
                if (last != null) {
                    if (coloured) {
                        float share = max > min ? (float) ((value((Record) entries.elementAt(i)) - min) / (max - min)) : 0;
                        piece.setColor(Color.rgb((int) (255 * share), 0, (int) (255 * (1 - share))));
                    }
                    canvas.drawLine(screenX(last), screenY(last), screenX(px), screenY(px), coloured ? piece : paint);
                }
                last = px;
            }
        }
        if (drawStartEnd && first != null) {
            drawDot(canvas, first, Color.GREEN, dp(5));
            if (last != null)
                drawDot(canvas, last, Color.RED, dp(5));
        }
    }

    final double value(Record r) {
        return drawSpeed ? r.weight : r.position.altitude;
    }

    final void drawDot(Canvas canvas, GeoPoint relative, int color, float radius) {
        drawDot(canvas, relativeToScreen(relative), color, radius);
    }

    final void drawDot(Canvas canvas, PixelCoords px, int color, float radius) {
        fillPaint.setColor(color);
        canvas.drawCircle(screenX(px), screenY(px), radius, fillPaint);
    }

    /**
     * Numbered markers, starting after first, at the relative positions of the given tracks (laps,
     * pauses or photos) seen from pos.
     */
    public final void drawOverlay(Canvas canvas, Vector tracks, int first, GeoPoint2 pos) {
        if (tracks == null || pos == null)
            return;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp(10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        synchronized (tracks) {
            for (int i = 0; i < tracks.size(); i++) {
                Track t = (Track) tracks.elementAt(i);
                PixelCoords px = relativeToScreen(t.updateGeodesic(pos));
                drawDot(canvas, px, t instanceof Interval ? Color.rgb(230, 120, 0) : Color.rgb(60, 60, 160), dp(8));
                canvas.drawText("" + (first + i + 1), screenX(px), screenY(px) + dp(4), textPaint);
            }
        }
    }

    final void drawWaypoints(Canvas canvas, WaypointList waypoints) {
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(dp(11));
        textPaint.setColor(Color.BLACK);
        float r = dp(6);
        synchronized (waypoints) {
            for (Object o : waypoints) {
                Waypoint w = (Waypoint) o;
                if (w.position == null || w.position.isZero())
                    continue;
                PixelCoords px = relativeToScreen(geoToRelative(w.position, reference));
                float x = screenX(px), y = screenY(px);
                if (x < left - r || x > left + width + r || y < top - r || y > top + height + r)
                    continue;
                boolean chosen = w == marker || (hitResult != null && hitResult.payload == w);
                drawDot(canvas, px, chosen ? Color.RED : Color.rgb(200, 0, 160), chosen ? r * 1.5f : r);
                if (drawLabels && w.name != null)
                    canvas.drawText(w.name, x + r * 1.5f, y + r / 2, textPaint);
                int size = (int) (r * 4);
                hitAreas.add(new TaggedValue(new Bounds((int) x - left - size / 2, (int) y - top - size / 2, size, size), 2, w));
            }
        }
    }

    /**
     * An arrow pointing the way the last record heads, or a dot without a heading.
     */
    final void drawPosition(Canvas canvas, GeoPoint2 current) {
        PixelCoords px = relativeToScreen(geoToRelative(current, reference));
        float x = screenX(px), y = screenY(px), r = dp(9);
        double heading = profile != null && profile.getLastEntry() != null ? profile.getLastEntry().gain : Double.NaN;
        fillPaint.setColor(Color.RED);
        if (Double.isNaN(heading)) {
            canvas.drawCircle(x, y, r / 2, fillPaint);
        } else {
            canvas.save();
            canvas.rotate((float) (heading - rotation), x, y);
            Path arrow = new Path();
            arrow.moveTo(x, y - r);
            arrow.lineTo(x + r * 0.6f, y + r * 0.7f);
            arrow.lineTo(x, y + r * 0.3f);
            arrow.lineTo(x - r * 0.6f, y + r * 0.7f);
            arrow.close();
            canvas.drawPath(arrow, fillPaint);
            canvas.restore();
        }
        int size = (int) (r * 3);
        hitAreas.add(new TaggedValue(new Bounds((int) x - left - size / 2, (int) y - top - size / 2, size, size), 1, current));
    }

    /**
     * A bar of a round length at the bottom left, at most a third of the panel wide.
     */
    public final void drawScaleBar(Canvas canvas) {
        if (!showScale || width <= 0)
            return;
        double most = width / 3.0 * scale, metres = niceLength(most);
        // The round length just below a third of the panel: 5, 2 or 1 times a power of ten.
        if (metres > most)
            metres = metres / niceLength(metres / 2.5) == 2 ? metres / 2 : metres / 2.5;
        float length = (float) (metres / scale), x = left + dp(8), y = top + height - dp(8);
        Paint bar = stroke(Color.BLACK, dp(2));
        canvas.drawLine(x, y, x + length, y, bar);
        canvas.drawLine(x, y, x, y - dp(5), bar);
        canvas.drawLine(x + length, y, x + length, y - dp(5), bar);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(11));
        textPaint.setTextAlign(Paint.Align.LEFT);
        String label = metres >= 1000 ? (metres / 1000 == Math.floor(metres / 1000) ? "" + (int) (metres / 1000) : "" + metres / 1000) + " km" : (int) metres + " m";
        canvas.drawText(label, x + dp(3), y - dp(4), textPaint);
    }

    /**
     * The compass (north turned with the map), the distance of the training with showTrackInfo,
     * and the copyright of the tile source with showOpenStreetMap.
     */
    public final void drawOverlays(Canvas canvas) {
        if (showCompass && compassSize > 0) {
            float cx = left + compassX + compassSize / 2f, cy = top + compassY + compassSize / 2f, r = compassSize / 2f;
            canvas.save();
            canvas.rotate((float) -rotation, cx, cy);
            Path north = new Path();
            north.moveTo(cx, cy - r * 0.8f);
            north.lineTo(cx + r * 0.25f, cy);
            north.lineTo(cx - r * 0.25f, cy);
            north.close();
            fillPaint.setColor(Color.RED);
            canvas.drawPath(north, fillPaint);
            Path south = new Path();
            south.moveTo(cx, cy + r * 0.8f);
            south.lineTo(cx + r * 0.25f, cy);
            south.lineTo(cx - r * 0.25f, cy);
            south.close();
            fillPaint.setColor(Color.DKGRAY);
            canvas.drawPath(south, fillPaint);
            canvas.restore();
        }
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(10));
        if (showTrackInfo && profile != null) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(Math.round(profile.distance / 10) / 100.0 + " km", left + dp(4), top + dp(12), textPaint);
        }
        if (showOpenStreetMap && osmTilesType != null) {
            MapSourceInfo source = MapSourceRegistry.getInstance().getSource(osmTilesType);
            if (source != null && source.copyright != null && source.copyright.length() > 0) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText("\u00a9 " + source.copyright, left + width - dp(4), top + height - dp(4), textPaint);
            }
        }
    }
}

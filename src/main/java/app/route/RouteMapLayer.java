/*
 * Map overlay for the route planner that turns touches into route edits through the shared
 * RouteManager. In erase mode (4) a touch-down removes every track point inside a density-scaled
 * circle around the touch, and onDraw paints that circle at the last touch-down. In the other
 * modes a touch-up inside the layer that the base overlay does not consume adds the touched map
 * position with the stored vehicle.
 */
package app.route;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import app.geo.GeoPoint2;
import app.geo.PixelCoords;
import app.core.ActionDispatcher;
import location.LocationProvider;
import app.main.MainController;
import app.map.ui.MapOverlay;
import app.sport.MapPainter;
import app.session.SessionController;

public final class RouteMapLayer extends MapOverlay {
    RouteManager routeManager;
    Point lastTouchPoint;
    Paint paint;
    float radius;

    public RouteMapLayer(RouteManager routeManager) {
        this.routeManager = null;
        this.lastTouchPoint = null;
        Paint paint = new Paint();
        this.paint = paint;
        // A 15-pixel radius scaled by screen density, used both for the drawn circle and for the
        // erase distance.
        this.radius = ((float) ActionDispatcher.density) * 15.0F;
        this.routeManager = routeManager;
        mapPainter.editMode = true;
        paint.setStyle(Paint.Style.FILL);
        // Half-transparent fill so the map stays visible under the erase circle.
        this.paint.setColor(Color.argb(128, 255, 128, 32));
        GeoPoint2 position = MainController.getInstance().getStatsOverlay();
        mapPainter.setCenter(position);
    }

    @Override
    public final boolean onTouchDown(int x, int y) {
        if (routeManager.getMode() == 4) {
            lastTouchPoint = new Point(x, y);
            GeoPoint2 current = LocationProvider.getPoint(false);
            MapPainter painter = mapPainter;
            // Converts the touch to layer-local pixels with y counted from the bottom; for height
            // 800, layer top 100 and touch y 300 this gives 800 - 300 + 100 = 600.
            GeoPoint2 position = painter.toGeoPoint(new PixelCoords(x - this.x, painter.getHeight() - y + this.y), current);
            // The erase circle radius converted to map distance
            float scale = radius * (float) mapPainter.getScale();
            // The cast truncates the map distance toward zero before points are compared with it.
            routeManager.removePointsNear(position, (int) scale);
            return contains(x, y);
        } else {
            return super.onTouchDown(x, y);
        }
    }

    @Override
    public final boolean onTouchUp(int x, int y) {
        // Points are added only when the base overlay did not consume the release and the touch
        // lies inside the layer; in erase mode the release adds nothing since the touch-down
        // already erased.
        if (!super.onTouchUp(x, y) && contains(x, y)) {
            if (routeManager.getMode() == 4) {
                return contains(x, y);
            }
            GeoPoint2 current = LocationProvider.getPoint(false);
            MapPainter painter = mapPainter;
            GeoPoint2 position = painter.toGeoPoint(new PixelCoords(x - this.x, painter.getHeight() - y + this.y), current);
            String vehicle = SessionController.getInstance().getRecorder().getString("vehicle", "foot");
            routeManager.updateRoute(position, vehicle, this);
            return contains(x, y);
        }
        return contains(x, y);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle remains at the last touch-down position after release for as long as erase
        // mode stays selected.
        if (lastTouchPoint != null && routeManager.getMode() == 4) {
            Point point = lastTouchPoint;
            canvas.drawCircle(point.x, point.y, radius, paint);
        }
    }
}

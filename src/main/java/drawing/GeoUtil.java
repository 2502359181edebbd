package drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import app.geo.GeoPoint;

/**
 * Plane helpers for dials: angles in degrees clockwise from up, y growing upward.
 */
public final class GeoUtil {

   /**
    * The point at the given distance from center in the given direction, e.g. 90 degrees and 10
    * from (0,0) give (10,0).
    */
   public static GeoPoint destination(double angle, double distance, GeoPoint center) {
      double a = Math.toRadians(angle);
      return new GeoPoint(center.x + distance * Math.sin(a), center.y + distance * Math.cos(a));
   }

   public static void drawTriangle(Canvas canvas, Point a, Point b, Point c, Paint paint) {
      Path path = new Path();
      path.moveTo(a.x, a.y);
      path.lineTo(b.x, b.y);
      path.lineTo(c.x, c.y);
      path.close();
      canvas.drawPath(path, paint);
   }
}

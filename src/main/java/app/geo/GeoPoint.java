/*
 * Mutable 2D point that can be rotated in place about the origin and copied.
 */
package app.geo;

import geo.GeoMath;

public final class GeoPoint {
   public double x;
   public double y;

   public GeoPoint() {
   }

   public GeoPoint( double x, double y){
      this.x = x;
      this.y = y;
   }

   /**
    * Rotates clockwise for positive theta; both results are computed before x or y is overwritten,
    * since each needs the old pair.
    */
   public final void rotate( double bearing){
      double theta = GeoMath.toRadians( bearing);
      double xNew = x * Math.cos( theta) + y * Math.sin( theta);
      double yNew = y * Math.cos( theta) - x * Math.sin( theta);
      x = xNew;
      y = yNew;
   }

   @Override
   public final Object clone(){
      return new GeoPoint( x, y);
   }

}

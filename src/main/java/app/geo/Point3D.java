/*
 * Mutable holder of three double coordinates, with no methods.
 */
package app.geo;

public final class Point3D {
   public double x;
   public double y;
   public double z;

}

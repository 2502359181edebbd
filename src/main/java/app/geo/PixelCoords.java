/*
 * Mutable pair of integer x and y coordinates, no behaviour.
 */
package app.geo;

public final class PixelCoords {
   public int x, y;

   public PixelCoords() {
   }

   public PixelCoords( int x, int y){
      this.x = x;
      this.y = y;
   }

}

package app.geo;

import geo.GeoMath;

/**
 * en: class for geographic coordinates data<br/>
 * de: Klasse für die geographischen Koordinaten
 */
public final class GeoPoint2  {
   public byte quality;
   public double latitude;
   public double longitude;
   public double altitude;
   /** Seconds; 0 means the point has no time. */
   public int time;

   /**
    * Exact comparison, so only a point at exactly 0,0 counts.
    */
   public final boolean isZero(){
      return latitude == 0 && longitude == 0;
   }

   @Override
   public final GeoPoint2 clone(){
      GeoPoint2 copy = new GeoPoint2();
      copy.altitude = altitude;
      copy.latitude = latitude;
      copy.longitude = longitude;
      copy.time = time;
      copy.quality = quality;
      return copy;
   }

   public final double distanceTo( GeoPoint2 from){
      return GeoMath.distance( from.latitude, from.longitude, latitude, longitude);
   }

   public final boolean isTurnPoint(){
      // Quality 3 and above marks a turn.
      return quality > 2;
   }

   /**
    * en: move the coordinates<br/>
    * de: Koordinaten verschieben
    * @param northing north in m
    * @param easting east in m
    */
   public final void move( double northing, double easting){
      // Metres over a 6371007 m radius give radians: 6371.007 m north adds 0.001 rad, about 0.0573
      // degrees.
      double max_dist = northing / 6.371007E06;
      // Divided by cos(latitude), so one metre east is a larger step toward the poles.
      double max_pdist = easting / (Math.cos( GeoMath.toRadians( latitude)) * 6.371007E06);
      latitude += GeoMath.toDegrees( max_dist);
      longitude += GeoMath.toDegrees( max_pdist);
   }

}

package app.geo;

import geo.GeoMath;

public final class GpsFix {

   public long receivedTime;
   public double latitude;
   public double longitude;
   public double accuracy;
   public double altitude;
   public double pressure;
   public double temperature;
   public double speed;
   public double rawSpeed;
   public double course;
   public byte quality;
   public double pdop;
   public double hdop;
   public double vdop;
   public short satellites;
   public long time;
   public double heading = Double.NaN;
   public boolean filtered = false;
   public double bearing = Double.NaN;
   public boolean valid = false;
   /** False for a position that did not come from the GPS, such as a restored one. */
   public boolean fromGps = true;
   /** Metres summed over all moves. */
   public double totalDistance;
   /** Metres along the simplified path, at most totalDistance. */
   public double pathDistance;
   public double smoothedElevation;
   /** Percent. */
   public double grade;
   /** Metres per minute. */
   public double verticalSpeed;
   public double maxSpeed;

   public static double dopHalfLimit = 7;
   public static double dopLimit = 20;
   public static double dopPaddedLimit = 25;

   public GpsFix() {
      // -1 marks a fix whose quality has not been set yet.
      quality = -1;
      accuracy = dopPaddedLimit;
   }

   /**
    * Only the fields below are copied; the others (altitude, speeds, distances, filtered, valid
    * and so on) keep their defaults, so valid is false.
    */
   public GpsFix( GpsFix fix){
      this.quality = fix.quality;
      this.accuracy = fix.accuracy;
      this.latitude = fix.latitude;
      this.longitude = fix.longitude;
      this.bearing = fix.bearing;
      this.heading = fix.heading;
      this.course = fix.course;
      this.satellites = fix.satellites;
      this.hdop = fix.hdop;
      this.vdop = fix.vdop;
      this.pdop = fix.pdop;
      this.time = fix.time;
      this.receivedTime = fix.receivedTime;

   }

   public final double distanceTo( GpsFix other){
      return GeoMath.distance( latitude, longitude, other.latitude, other.longitude);
   }

   public final boolean isExpired(){
      // Expired once time is more than 15000 behind GeoMath.now(), e.g. 16000 old.
      return GeoMath.now() - time > 15 * 1000;
   }

   public final long timeTo( GpsFix other){
      return Math.abs( other.time - time);
   }

}

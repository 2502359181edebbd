package app.geo;

import app.math.GeoMath;

public final class GpsFix {

   public long systemTime;
   public double latitude;
   public double longitude;
   public double accuracy;
   public double altitude;
   public double pressure;
   public double temperature;
   public double speed;
   public double course;
   public byte quality;
   public double pdop;
   public double hdop;
   public double vdop;
   public short satellites;
   public long timestamp;
   public double heading = Double.NaN;
   public boolean processed = false;
   public double bearing = Double.NaN;
   public boolean valid = false;

   public static double MIN_ACCURACY = 7;
   public static double MAX_ACCURACY = 20;
   public static double DEFAULT_ACCURACY = 25;

   public GpsFix() {
      // -1 marks a fix whose quality has not been set yet.
      quality = -1;
      accuracy = DEFAULT_ACCURACY;
   }

   /**
    * Altitude, pressure, temperature, speed, processed and valid are not copied; the copy keeps
    * their defaults, so valid is false.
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
      this.timestamp = fix.timestamp;
      this.systemTime = fix.systemTime;

   }

   public final double distanceTo( GpsFix other){
      return GeoMath.distance( latitude, longitude, other.latitude, other.longitude);
   }

   public final boolean isStale(){
      // Stale once timestamp is more than 15000 behind GeoMath.now(), e.g. 16000 old.
      return GeoMath.now() - timestamp > 15 * 1000;
   }

   public final long timeDifference( GpsFix other){
      return Math.abs( other.timestamp - timestamp);
   }

}

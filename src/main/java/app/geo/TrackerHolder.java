/*
 * Lazily creates one shared GpsTracker on first request, then returns that same one.
 */
package app.geo;

import gps.location.GpsTracker;

public final class TrackerHolder {

   private static GpsTracker instance;

   public static GpsTracker getTracker(){
      if (instance == null) {
         instance = new GpsTracker();
      }
      return instance;
   }

}

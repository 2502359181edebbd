/*
 * Sorts smoothed heart-rate samples into six zones using a table of six limits, counts counted
 * samples per zone, and serves names, descriptions, colours and percentages per zone. The
 * constructor loads the resting rate, maximum rate and limits from the user profile, and derives
 * the limits from the maximum when the first stored one is 0. recordHeartRate updates the current
 * zone and the counts. Changing either rate replaces the limits with defaults and writes
 * everything back through saveSettings. Zone indexes run from 0 to 5; out-of-range indexes are
 * either clamped or answered with 0, depending on the getter.
 */
package app.heartrate;

import android.graphics.Color;

import app.account.UserProfile;
import app.session.SessionController;
import app.util.UnitFormat;

import i18n.Translations;
import i18n.TranslationsFallback;

import smoothing.SpeedSmoother;

public final class HeartRateZones {
   protected String[] zoneNames;
   protected String[] zoneDescriptions;
   protected int restingHeartRate = 60;
   /**
    * The constructor replaces this with the profile value, whose fallback there is 180, not 185.
    */
   protected int maximumHeartRate = 185;
   /**
    * Entry i is the exclusive upper limit of zone i: a smoothed rate below entry 0 is zone 0, and
    * anything from entry 4 upward falls in zone 5.
    */
   protected int[] zoneHeartRates = new int[6];
   protected int currentZone = 1;
   SpeedSmoother smoother = new SpeedSmoother(10);
   protected int[] zoneColors = new int[]{Color.rgb(171, 78, 180), Color.rgb(29, 101, 162), Color.rgb(59, 160, 64), Color.rgb(215, 44, 43), Color.rgb(255, 153, 17), Color.rgb(214, 197, 2)};
   /**
    * One counter per zone; sampleCount is their sum and is the divisor in getPercent.
    */
   protected int[] zoneCounts = new int[6];
   protected int sampleCount = 0;

   public HeartRateZones() {
      UserProfile profile = SessionController.getInstance().getRecorder();
      this.restingHeartRate = profile.getInt("restingHeartRate", 60);
      this.maximumHeartRate = profile.getInt("maximumHeartRate", 180);

      for(int zone = 0; zone < this.zoneHeartRates.length; ++zone) {
         this.zoneHeartRates[zone] = profile.getInt("heartRateZoneHeartRate_" + zone, 0);
      }

      // A 0 here means no limit was stored, because 0 is the profile fallback used above.
      if(this.zoneHeartRates[0] == 0) {
         this.computeDefaultZones();
      }

      this.loadZoneLabels();
   }

   // zone limits run from 50% to 100% of the maximum heart rate in 10% steps
   private void computeDefaultZones() {
      int maximum = this.maximumHeartRate;

      for(int zone = 0; zone <= 5; ++zone) {
         double factor = (double)(zone + 5);
         double maximumValue = (double)maximum;
         // With a maximum of 180, this gives limits of 90, 108, 126, 144, 162 and 180.
         this.zoneHeartRates[zone] = (int)Math.round(factor * maximumValue / 10.0D);
      }

   }

   public final void recordHeartRate(long timestamp, int heartRate, boolean countSample) {
      int smoothed = (int)Math.round(this.smoother.addSample(timestamp, heartRate));
      int zone = 0;

      // The loop finds the first limit above the smoothed rate. With limits 90, 108, 126 and so
      // on, a rate of 120 stops at index 2. A rate of 200 runs past all six limits and is set to
      // zone 5.
      while(true) {
         if(zone >= this.zoneHeartRates.length) {
            zone = 5;
            break;
         }

         if(smoothed < this.zoneHeartRates[zone]) {
            break;
         }

         ++zone;
      }

      this.currentZone = zone;
      // Uncounted samples still move the current zone, so display and statistics can differ.
      if(countSample) {
         ++this.sampleCount;
         this.zoneCounts[zone] += 1;
      }

   }

   public final int getCurrentZone() {
      return this.currentZone;
   }

   public final int getCurrentZoneColor() {
      return this.getZoneColor(this.currentZone);
   }

   public final int getZoneColor(int zone) {
      if(zone < 0) {
         zone = 0;
      }

      if(zone > 5) {
         zone = 5;
      }

      return this.zoneColors[zone];
   }

   public final int getZoneMinimum(int zone) {
      if(zone == 0) {
         // Zone 0 has a fixed floor of 30, the same lower bound that setZoneHeartRates enforces.
         return 30;
      } else {
         return zone > 0 && zone <= 5?this.zoneHeartRates[zone - 1]:0;
      }
   }

   public final String getCurrentZoneName() {
      return this.getZoneLabel(this.currentZone);
   }

   public final String getZoneLabel(int zone) {
      if(zone < 0) {
         zone = 0;
      }

      if(zone > 5) {
         zone = 5;
      }

      return this.zoneNames[zone];
   }

   public final String getZoneCountsString() {
      StringBuilder builder = new StringBuilder();
      int[] counts = this.zoneCounts;
      int length = counts.length;

      for(int index = 0; index < length; ++index) {
         int count = counts[index];
         // The trailing separator is kept here, unlike getZoneHeartRatesString, giving for example
         // "3;0;12;5;0;0;".
         builder.append(count).append(';');
      }

      return builder.toString();
   }

   public final int getZoneMaximum(int zone) {
      // One below the next limit, so adjacent zones don't overlap: with a limit of 126, zone 2
      // ends at 125. Zone 5 ends at its own limit.
      return zone >= 0 && zone <= 5?this.zoneHeartRates[zone] - (zone == 5?0:1):0;
   }

   public final String getZoneDescription(int zone) {
      if(zone < 0) {
         zone = 0;
      }

      if(zone > 5) {
         zone = 5;
      }

      return this.zoneDescriptions[zone];
   }

   public final String getZoneHeartRatesString() {
      StringBuilder builder = new StringBuilder();
      int[] heartRates = this.zoneHeartRates;
      int length = heartRates.length;

      for(int index = 0; index < length; ++index) {
         int heartRate = heartRates[index];
         builder.append(heartRate).append(';');
      }

      String result = builder.toString();
      // Drops the final ';'. The array always has six entries, so the string is never empty here.
      return result.substring(0, result.length() - 1);
   }

   public final int getMaximumHeartRate() {
      return this.maximumHeartRate;
   }

   public final int getRestingHeartRate() {
      return this.restingHeartRate;
   }

   public final int getPercent(int zone) {
      if(this.sampleCount == 0) {
         return 0;
      } else if(zone >= 0 && zone <= 5) {
         double count = (double)this.zoneCounts[zone];
         double total = (double)this.sampleCount;
         // Each zone is rounded on its own, so the six percentages need not add up to 100: 3 of 7
         // samples gives 43.
         return (int)Math.round(count * 100.0D / total);
      } else {
         return 0;
      }
   }

   public final void loadZoneLabels() {
      String names;
      // Names come from one translated line split on '|'. A missing line or fewer than six parts
      // leaves six empty strings, so the clamped getters always find an entry.
      if((names = Translations.getLine(825)) != null) {
         this.zoneNames = UnitFormat.split(names, '|');
      }

      int index;
      if(this.zoneNames == null || this.zoneNames.length < 6) {
         this.zoneNames = new String[6];

         for(index = 0; index < this.zoneNames.length; ++index) {
            this.zoneNames[index] = "";
         }
      }

      String descriptions;
      // Descriptions use the same line id from the fallback source, with the same six-entry
      // guarantee below.
      if((descriptions = TranslationsFallback.getLine(825)) != null) {
         this.zoneDescriptions = UnitFormat.split(descriptions, '|');
      }

      if(this.zoneDescriptions == null || this.zoneDescriptions.length < 6) {
         this.zoneDescriptions = new String[6];

         for(index = 0; index < this.zoneDescriptions.length; ++index) {
            this.zoneDescriptions[index] = "";
         }

      }
   }

   public final void saveSettings() {
      UserProfile profile;
      (profile = SessionController.getInstance().getRecorder()).setParameter("restingHeartRate", String.valueOf(this.restingHeartRate));
      profile.setParameter("maximumHeartRate", String.valueOf(this.maximumHeartRate));

      for(int zone = 0; zone < this.zoneHeartRates.length; ++zone) {
         profile.setParameter("heartRateZoneHeartRate_" + zone, String.valueOf(this.zoneHeartRates[zone]));
      }

   }

   public final void setZoneHeartRates(String value) {
      String[] parts;
      // Fewer than six parts, or any part that fails to parse, returns early and leaves the
      // current limits untouched, because the new array is assigned only at the end. Nothing is
      // persisted here; saveSettings must be called separately.
      if((parts = UnitFormat.split(value, ';')).length < 6) {
         return;
      } else {
         int[] heartRates = new int[6];
         int previous = 30;

         for(int zone = 0; zone < 6; ++zone) {
            int parsed;
            try {
               parsed = Integer.parseInt(parts[zone]);
            } catch (NumberFormatException e) {
               return;
            }

            int clamped;
            if((clamped = parsed) < 30) {
               clamped = 30;
            }

            int limited;
            if(clamped > 250) {
               limited = 250;
            } else {
               limited = clamped;
            }

            // each zone limit must be higher than the previous one
            if(limited <= previous) {
               previous += 1;
            } else {
               previous = limited;
            }

            heartRates[zone] = previous;
         }

         this.zoneHeartRates = heartRates;
      }
   }

   public final void setMaximumHeartRate(int maximumHeartRate) {
      this.maximumHeartRate = maximumHeartRate;
      // Any custom limits are discarded, because the defaults depend only on the maximum.
      this.computeDefaultZones();
      this.saveSettings();
   }

   public final void setRestingHeartRate(int restingHeartRate) {
      this.restingHeartRate = restingHeartRate;
      // The resting rate does not enter the zone formula, but custom limits are still replaced by
      // defaults and saved.
      this.computeDefaultZones();
      this.saveSettings();
   }
}

/*
 * Turns a TrainingProfile into a TCX TrainingCenterDatabase XML tree. build creates one Activity
 * whose sport, Id and notes come from the profile. It adds a Lap for each stored split and a final
 * Lap from newSnapshot, then appends fixed Creator and Author blocks. Each lap takes records from
 * the profile's shared entry list, starting where the previous lap stopped, so laps must be built
 * in snapshot order. toXmlString wraps build and turns any exception into text starting with
 * ERROR. trackpointCount, which build never resets, tells a caller afterwards whether any position
 * was written.
 */
package fensanex.export;

import activity.CalorieCalculator;

import app.account.UserProfile;
import app.session.SessionController;
import app.training2.Record;
import app.training2.Split;
import app.training2.TrainingProfile;

import config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import xml.XmlElement;

import app.text.Strings;

public final class TcxBuilder {

   /**
    * Writes times with milliseconds and a literal Z. Its zone is set to UTC only inside build, so
    * formatting with it before build would use the default zone.
    */
   final SimpleDateFormat timeFormat;
   /**
    * Running total of trackpoints written by this instance; reusing one builder for two profiles
    * adds both counts together.
    */
   private int trackpointCount;

   public TcxBuilder() {
      TimeZone.getDefault();
      trackpointCount = 0;
      timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
   }

   /**
    * Nine fixed decimals in the English locale, so the separator is always a dot whatever the
    * device language: 12.5 becomes 12.500000000.
    */
   public static String formatDecimal(double a) {
      return String.format(Locale.ENGLISH, "%.9f", Double.valueOf(a));
   }

   public final int getTrackpointCount() {
      return trackpointCount;
   }

   /**
    * Builds one Lap from the entries starting at start and returns the index where the next lap
    * must begin. Records of type 2 become trackpoints, other types are skipped, and a type 4
    * record ends the lap. Example: types 2, 2, 4, 2 from index 0 give two trackpoints and return
    * 3, because the index has already moved past the type 4 record.
    */
   private int appendLap(Split lap, XmlElement activity, Vector entries, int start, String sport) {
      XmlElement lapElement = new XmlElement();
      lapElement.setTagName("Lap");

      XmlElement timeSeconds = new XmlElement();
      timeSeconds.setTagName("TotalTimeSeconds");
      // startPosition is treated as milliseconds: 90500 is written as 90.500000000 seconds.
      timeSeconds.setText(formatDecimal(((double)lap.startPosition) / 1000.0d));
      lapElement.addChild(timeSeconds);

      XmlElement meters = new XmlElement();
      meters.setTagName("DistanceMeters");
      meters.setText(formatDecimal(lap.distance));
      lapElement.addChild(meters);

      XmlElement maximumSpeed = new XmlElement();
      maximumSpeed.setTagName("MaximumSpeed");
      maximumSpeed.setText(formatDecimal(lap.startOffset));
      lapElement.addChild(maximumSpeed);

      XmlElement calories = new XmlElement();
      calories.setTagName("Calories");
      UserProfile profile = SessionController.getInstance().getRecorder();
      // Passes whole seconds (90500 truncates to 90) and the recorder's weight, sex and age, then
      // divides the result of calculateEnergy by 1000 before formatting.
      calories.setText(formatDecimal(((double) (new CalorieCalculator().calculateEnergy(sport, lap.distance, (int) (lap.startPosition / 1000), lap.centerX, profile.weight, lap.powerSum, profile.isFemale, profile.age))) / 1000.0d));
      lapElement.addChild(calories);

      // powerSum is written as the average heart rate, rounded to a whole number, only when above
      // 30, so zero or small values leave the element out. The same threshold applies to heartRate
      // for the maximum.
      if(lap.powerSum > 30) {
         XmlElement avgHeartRate = new XmlElement();
         avgHeartRate.setTagName("AverageHeartRateBpm");
         lapElement.addChild(avgHeartRate);

         XmlElement value = new XmlElement();
         value.setTagName("Value");
         value.setText(String.valueOf((int)Math.round(lap.powerSum)));
         avgHeartRate.addChild(value);
      }

      if(lap.heartRate > 30) {
         XmlElement maximumHeartRate = new XmlElement();
         maximumHeartRate.setTagName("MaximumHeartRateBpm");
         lapElement.addChild(maximumHeartRate);

         XmlElement value2 = new XmlElement();
         value2.setTagName("Value");
         value2.setText(String.valueOf((int)Math.round((double) lap.heartRate)));
         maximumHeartRate.addChild(value2);
      }

      XmlElement intensity = new XmlElement();
      intensity.setTagName("Intensity");
      intensity.setText("Active");
      lapElement.addChild(intensity);

      XmlElement triggerMethod = new XmlElement();
      triggerMethod.setTagName("TriggerMethod");
      triggerMethod.setText("Location");
      lapElement.addChild(triggerMethod);

      XmlElement track = new XmlElement();
      track.setTagName("Track");
      boolean firstRecord = true;
      int current = start;
      int added = 0;

      while (current < entries.size()) {
         int next = current + 1;
         Record e = (Record) entries.get(current);
         // The index moves on before the record is examined, which is why the type 4 record that
         // ends a lap counts as consumed.
         current = next;

         if(e.recordType == 4)
            break;
         else if(e.recordType != 2)
            continue;

         if(firstRecord) {
            // StartTime comes from the lap's first trackpoint, so a lap without one never gets the
            // attribute.
            lapElement.setAttribute("StartTime", timeFormat.format(new Date(e.timestamp)));
            firstRecord = false;
         }

         added++;
         trackpointCount++;
         XmlElement trackpoint = new XmlElement();
         trackpoint.setTagName("Trackpoint");

         XmlElement tpTime = new XmlElement();
         tpTime.setTagName("Time");
         tpTime.setText(timeFormat.format(new Date(e.timestamp)));
         trackpoint.addChild(tpTime);

         XmlElement position = new XmlElement();
         position.setTagName("Position");

         XmlElement lslat = new XmlElement();
         lslat.setTagName("LatitudeDegrees");
         lslat.setText(formatDecimal(e.position.latitude));
         position.addChild(lslat);

         XmlElement lslon = new XmlElement();
         lslon.setTagName("LongitudeDegrees");
         lslon.setText(formatDecimal(e.position.longitude));
         position.addChild(lslon);
         trackpoint.addChild(position);

         XmlElement tpAlt = new XmlElement();
         tpAlt.setTagName("AltitudeMeters");
         tpAlt.setText(formatDecimal(e.position.altitude));
         trackpoint.addChild(tpAlt);

         XmlElement tpDistance = new XmlElement();
         tpDistance.setTagName("DistanceMeters");
         // The record's energy value is what is written as the point's cumulative distance.
         tpDistance.setText(formatDecimal((double) e.energy));
         trackpoint.addChild(tpDistance);

         // The calories value is written as heart rate only when above 30.
         if(e.calories > 30) {
            XmlElement tpHeartRate = new XmlElement();
            tpHeartRate.setTagName("HeartRateBpm");
            trackpoint.addChild(tpHeartRate);

            XmlElement tpValue = new XmlElement();
            tpValue.setTagName("Value");
            tpValue.setText(String.valueOf(e.calories));
            tpHeartRate.addChild(tpValue);
         }

         if(e.powerTenths > 0) {
            XmlElement tpCadence = new XmlElement();
            tpCadence.setTagName("Cadence");
            trackpoint.addChild(tpCadence);

            XmlElement tpcValue = new XmlElement();
            tpcValue.setTagName("Value");
            // Cadence is powerTenths divided by 20 with integer division, so 1710 gives 85; zero
            // or negative values omit the element.
            tpcValue.setText(String.valueOf(e.powerTenths / 20));
            tpCadence.addChild(tpcValue);
         }

         track.addChild(trackpoint);
      }

      lapElement.addChild(track);
      // A lap that produced no trackpoint is dropped, though the index it consumed is still
      // returned.
      if(added > 0)
         activity.addChild(lapElement);

      return current;
   }

   public final String toXmlString(TrainingProfile profile) {
      try {
         // Any exception during building comes back as text starting with ERROR, which
         // FensanexClient checks for.
         return build(profile).toString();
      }
      catch(Exception exc) {
         exc.printStackTrace();
         return "ERROR: " + exc.getMessage();
      }
   }

   public final XmlElement build(TrainingProfile profile) {
      // Must run before any timestamp is formatted, so that Id, StartTime and every Time are in
      // UTC.
      timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      XmlElement tcdb = new XmlElement();
      tcdb.setTagName("TrainingCenterDatabase");
      tcdb.setAttribute("xmlns", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2");
      tcdb.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
      tcdb.setAttribute("xsi:schemaLocation", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd");

      XmlElement activities = new XmlElement();
      activities.setTagName("Activities");
      tcdb.addChild(activities);

      XmlElement activity = new XmlElement();
      activity.setTagName("Activity");

      String sport;
      String sportValue = profile.sport;

      // Only running and the three cycling values map to TCX sports; anything else, including a
      // null sport, becomes Other.
      if("running".equals(sportValue))
         sport = "Running";
      else if("cycling".equals(sportValue) || "mountainbiking".equals(sportValue) || "race-biking".equals(sportValue))
         sport = "Biking";
      else
         sport = "Other";

      activity.setAttribute("Sport", sport);
      activities.addChild(activity);

      // A period-and-space separator is added through Strings.concat only when both the second
      // name and the description are non-empty; a non-null description is then appended.
      String name2 = profile.getName2();
      if(name2.length() > 0 && profile.description != null && profile.description.length() > 0)
         name2 =  Strings.concat(name2, ". ");

      if(profile.description != null)
         name2 += profile.description;

      XmlElement id = new XmlElement();
      id.setTagName("Id");
      // The activity Id is the profile start time in the same UTC millisecond format.
      id.setText(timeFormat.format(new Date(profile.startTime)));
      activity.addChild(id);

      int logIndex = 0;
      Vector snapshots = profile.getSnapshots();
      Iterator snapshotIterator = snapshots.iterator();

      while(snapshotIterator.hasNext()) {
         Object aSnapshot = snapshotIterator.next();
         // logIndex carries each lap's returned position into the next call, so each record is
         // handled by at most one lap.
         logIndex = appendLap((Split) aSnapshot, activity, profile.getEntries(), logIndex, sport);
      }

      // The final lap from newSnapshot takes the records left after the last stored split; its
      // returned index is not used.
      appendLap(profile.newSnapshot(), activity, profile.getEntries(), logIndex, sport);

      // Notes is written only when the combined text is non-empty, which leaves it out for an
      // empty second name with a null description.
      if(!name2.isEmpty()) {
         XmlElement notes = new XmlElement();
         notes.setTagName("Notes");
         notes.setText(name2);
         activity.addChild(notes);
      }

      // The Creator block holds fixed values; the only varying version field is BuildMajor in the
      // Author block, taken from SessionController.count.
      XmlElement creator = new XmlElement();
      creator.setTagName("Creator");
      creator.setAttribute("xsi:type", "Device_t");

      XmlElement cName = new XmlElement();
      cName.setTagName("Name");
      cName.setText("Example Upload Server");
      creator.addChild(cName);

      XmlElement cUnitId = new XmlElement();
      cUnitId.setTagName("UnitId");
      cUnitId.setText("8762387466");
      creator.addChild(cUnitId);

      XmlElement cpId = new XmlElement();
      cpId.setTagName("ProductID");
      cpId.setText("897287");
      creator.addChild(cpId);

      XmlElement cpVersion = new XmlElement();
      cpVersion.setTagName("Version");

      creator.addChild(cpVersion);

      XmlElement cmVersion = new XmlElement();
      cmVersion.setTagName("VersionMajor");
      cmVersion.setText("2");
      cpVersion.addChild(cmVersion);

      XmlElement cnVersion = new XmlElement();
      cnVersion.setTagName("VersionMinor");
      cnVersion.setText("60");
      cpVersion.addChild(cnVersion);

      XmlElement cmbVersion = new XmlElement();
      cmbVersion.setTagName("BuildMajor");
      cmbVersion.setText("0");
      cpVersion.addChild(cmbVersion);

      XmlElement cnVerbVersion = new XmlElement();
      cnVerbVersion.setTagName("BuildMinor");
      cnVerbVersion.setText("0");
      cpVersion.addChild(cnVerbVersion);

      activity.addChild(creator);

      XmlElement author = new XmlElement();
      author.setTagName("Author");
      author.setAttribute("xsi:type", "Application_t");

      XmlElement aName = new XmlElement();
      aName.setTagName("Name");
      aName.setText(AppConfig.appName);
      author.addChild(aName);

      XmlElement build = new XmlElement();
      build.setTagName("Build");

      XmlElement version = new XmlElement();
      version.setTagName("Version");
      build.addChild(version);
      author.addChild(build);

      XmlElement amj_version = new XmlElement();
      amj_version.setTagName("VersionMajor");
      amj_version.setText("3");
      version.addChild(amj_version);

      XmlElement amn_version = new XmlElement();
      amn_version.setTagName("VersionMinor");
      amn_version.setText("0");
      version.addChild(amn_version);

      XmlElement bmj_version = new XmlElement();
      bmj_version.setTagName("BuildMajor");
      bmj_version.setText(String.valueOf(SessionController.count));
      version.addChild(bmj_version);

      XmlElement bmn_version = new XmlElement();
      bmn_version.setTagName("BuildMinor");
      bmn_version.setText("0");
      version.addChild(bmn_version);

      XmlElement langId = new XmlElement();
      langId.setTagName("LangID");
      langId.setText("EN");
      author.addChild(langId);

      XmlElement partid = new XmlElement();
      partid.setTagName("PartNumber");
      partid.setText("001-B8584-00");
      author.addChild(partid);

      // Author is attached to the root element after Activities, not inside the Activity.
      tcdb.addChild(author);
      return tcdb;
   }
}

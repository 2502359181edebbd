/*
 * Holds one sample of a training track and moves it between a binary stream, CSV text and live
 * data. The stream constructor and write use the same field order. Calories and the three tenths
 * fields are added from file version 229, and slope and offset from 230. Records built from a
 * GpsFix take their fields from the fix, and refreshStats fills three fields from session state. A
 * timestamp of -1 marks a record that could not be read.
 */
package app.training2;

import app.session.SessionController;
import app.settings2.TrackingSettings;
import app.util.UnitFormat;
import geo.GeoMath;
import app.geo.GeoPoint;
import app.geo.GeoPoint2;
import app.geo.GpsFix;
import types.ActivityTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class Record {
	

	public int recordType;
	public GeoPoint2 position;
	public double weight;
	public double heartRate;
	public double energy;
	public double power;
	public long timestamp;
	public short flags;
	public double gain;
	
	public int calories;
	public int speedTenths;
	public int cadenceTenths;
	public int powerTenths;

	public double slope;
	public double offset;
	
	public long lastSaved;
	
	static final SimpleDateFormat TIMESTAMP_FORMAT
	 	=	new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Fields are joined with ';', including a trailing one, and the tenths fields are divided
	 * back. E.g. speedTenths 45 is written as the formatted 4.5.
	 */
	public final String toCsv()
	{
		String res = "";
		
		
		res = res + androidx.fragment.app.a_2.e(recordType) + ';';
		res = res + UnitFormat.formatPrecise(this.position.latitude) + ';';
		res = res + UnitFormat.formatPrecise(this.position.longitude) + ';';
		res = res + UnitFormat.formatPrecise(this.weight) + ';';
		res = res + UnitFormat.formatPrecise(this.heartRate) + ';';
		res = res + UnitFormat.formatPrecise(this.position.altitude) + ';';
		res = res + UnitFormat.formatPrecise(this.slope) + ';';
		res = res + UnitFormat.formatPrecise(this.offset) + ';';
		res = res + UnitFormat.formatPrecise(this.energy) + ';';
		
		Calendar c = new GregorianCalendar();
		
		c.setTimeInMillis(timestamp);
		
		res = res + TIMESTAMP_FORMAT.format(c.getTime()) + ';';
		
		res = res + calories + ';';
		res = res + UnitFormat.formatPrecise(this.speedTenths / 10.0) + ';';
		res = res + UnitFormat.formatPrecise(this.cadenceTenths / 10.0) + ';';
		res = res + UnitFormat.formatPrecise(this.powerTenths / 10.0) + ';';
		
		return res;
	}
	
	public final GeoPoint computeDistance(GeoPoint2 position)
	{
		return GeoMath.relativePosition(this.position.longitude, this.position.latitude, position.longitude, position.latitude, 6371007.0);
	}
	
	
	/**
	 * An empty stream yields recordType 1 and timestamp -1 without reading. The stored type is an
	 * index into the array a_2.a() returns, the inverse of the search in write.
	 */
	public Record(DataInputStream input, int fileVersion)
	{
		
		position = new GeoPoint2();
		
		try{
			if (input.available() <= 0) 
			{
				recordType = 1;
				timestamp = -1;
				return;
			}
			
			int type = input.readInt();
			recordType = androidx.fragment.app.a_2.a()[type];
			
			this.position.latitude = input.readDouble();
			this.position.longitude = input.readDouble();
			this.weight = input.readDouble();
			
			this.heartRate = input.readDouble();
			this.position.altitude = input.readDouble();
			// The GpsFix constructor applies the same -3000..100000 bounds.
			if(Double.isNaN(this.position.altitude) || this.position.altitude < -3000 || this.position.altitude > 100000)
			{
				this.position.altitude = 0;
			}
			this.power = input.readDouble();
			
			long timestampDotNetTicks = input.readLong();
			int processId = UnitFormat.distanceMode;
			// .net ticks -> unix milliseconds, then shifted by the local time zone offset
			long millis = (timestampDotNetTicks - 621355968000000000L) / 10000;
			// E.g. 621356004000000000 ticks give 3600000 ms. With a default zone offset of +1 h,
			// the stored timestamp becomes 0.
			timestamp = millis - TimeZone.getDefault().getOffset(millis);

			if (fileVersion >= 229)
			{
				this.calories = input.readInt();
				this.speedTenths = input.readInt();
				this.cadenceTenths = input.readInt();
				this.powerTenths = input.readInt();
				if (fileVersion >= 230)
				{
					this.slope = input.readDouble();
					this.offset = input.readDouble();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Fields read before the failure stay set.
			recordType = 1;
			timestamp = -1;
			return;
		}
	}
	
	
	
	/**
	 * refreshStats overwrites calories, cadenceTenths and powerTenths, so the SessionController
	 * settings and timer must be available.
	 */
	public Record(int type)
	{

		position = new GeoPoint2();
		recordType = type;
		timestamp = (new Date()).getTime();
		refreshStats();
	}
	
	/**
	 * The position is a new GeoPoint2, so the copy's coordinates change without touching copyFrom.
	 */
	public Record(Record copyFrom, int TrackType, boolean resetTimestampToNow)
	{

		position = new GeoPoint2();
		recordType = TrackType;
		position.latitude = copyFrom.position.latitude;
		position.longitude = copyFrom.position.longitude;
		position.altitude = copyFrom.position.altitude;
		this.weight = copyFrom.weight;
		this.flags = copyFrom.flags;
		this.gain = copyFrom.gain;
		this.heartRate = copyFrom.heartRate;
		this.power = copyFrom.power;
		this.energy = copyFrom.energy;
		timestamp = (resetTimestampToNow) ? (new Date()).getTime() : copyFrom.timestamp;

		this.calories = copyFrom.calories;
		this.speedTenths = copyFrom.speedTenths;
		this.cadenceTenths = copyFrom.cadenceTenths;
		this.powerTenths = copyFrom.powerTenths;
		
		this.slope = copyFrom.slope;
		this.offset = copyFrom.offset;
	}
	
	
	
	public Record(GpsFix pos)
	{

		position = new GeoPoint2();
		
		this.position.latitude = pos.latitude;
		this.position.longitude = pos.longitude;

		this.position.altitude = pos.altitude;
        if (this.position.altitude < -3000 || this.position.altitude > 100000 || Double.isNaN(position.altitude)) {
            position.altitude = 0;
        }
		
		// The fix speed goes to weight and is zeroed below 2.3. Satellites, heading, bearing, path
		// distance, grade and vertical speed go to flags, gain, heartRate, power, slope and
		// offset.
		weight = pos.speed;
		if (weight < 2.3) weight = 0;
		this.flags = pos.satellites;
		this.gain = pos.heading;
		this.heartRate = pos.bearing;
		this.power = pos.pathDistance;
		timestamp = pos.time;

		this.slope = pos.grade;
		this.offset = pos.verticalSpeed;
		if(pos.fromGps)
			recordType = 2;
		else
			recordType = 7;

		// The dilution (accuracy) is kept in tenths, e.g. 4.56 becomes 45.
		this.speedTenths = (int) (pos.accuracy * 10);

		// a usable fix away from (0, 0) is stored as it is
		if(!(pos.accuracy > GpsFix.dopLimit)
			&& pos.quality != -2
			&& pos.valid
			) {
			// E.g. latitude 0.5 with longitude 0.3 falls through to the code below. A NaN
			// coordinate counts as outside the -0.9..0.9 range and is kept.
			if(!(pos.latitude < 0.9)
				|| !(pos.longitude < 0.9)
				|| !(pos.latitude > -0.9)
				|| !(pos.longitude > -0.9)) {
				refreshStats();
				return;
			}
		}

		// The cast applies to dopPaddedLimit before the *10, so its fraction is dropped first, e.g.
		// 2.7 gives 20.
		this.speedTenths = (int) GpsFix.dopPaddedLimit * 10;
		// A rejected fix from GPS changes type from 2 to 12; other sources keep 7.
		if(recordType == 2)
			recordType = 12;

		SessionController mn = SessionController.getInstance();
        // With barometric altitude in use and dirty tracking settings, altitude becomes the manual
        // correction plus the settings interval.
        if (mn.getTracker().getUseBarometricAltitude()) {
            TrackingSettings ts = TrackingSettings.getInstance();
            if (ts.isDirty()) {
                double interval = ts.getInterval();
                double altitude = mn.getTracker().getManualAltitudeCorrection();
                this.position.altitude = altitude + interval;
            }
        }


		refreshStats();
		
	}
	
	/**
	 * The temperature and cadence values are multiplied by 10 and truncated, e.g. 21.57 becomes
	 * 215.
	 */
	public final void refreshStats()
	{
		SessionController mn = SessionController.getInstance();
		calories = mn.getSettings().getHeartRate();
		cadenceTenths = (int) (mn.getTimer().getTemperature() * 10.0f);
		powerTenths = (int) (mn.getSettings().getCadence() * 10.0);
	}
	
	
	
	public final long timeDifference(Record b)
	{
		return Math.abs(b.timestamp - this.timestamp);
	}
	

	public final void write(DataOutputStream output, int fileVersion) throws IOException {
		if (timestamp < TrainingProfile.minValidTime || timestamp > TrainingProfile.maxValidTime)
		{
			// точки с недопустимым временем не сохраняются
			return;
		}
		
		// The type is written as the position of the first entry that ActivityTypes.matches with
		// recordType, or 0 when none matches.
		int tn = 0;
		int type = recordType;
		int[] types = androidx.fragment.app.a_2.a();
		
		int c =0;
		
		for(int t : types)
		{
			if (ActivityTypes.matches(t, type))
			{
				tn = c; break;
			}
			c++;
		}
		output.writeInt(tn);
		
		
		
		output.writeDouble(this.position.latitude);
		output.writeDouble(this.position.longitude);
		output.writeDouble(this.weight);
		
		
		output.writeDouble(this.heartRate);
		
		
		output.writeDouble(this.position.altitude); // метры
		output.writeDouble(this.power);
		output.writeLong(UnitFormat.toDotNetTicks(this.timestamp)); // .net ticks
		if (fileVersion >= 229)
		{
			output.writeInt(calories);
			output.writeInt(speedTenths);
			output.writeInt(cadenceTenths);
			output.writeInt(powerTenths);
			if (fileVersion >= 230)
			{
				output.writeDouble(slope);
				output.writeDouble(offset);
			}
		}

	}
}

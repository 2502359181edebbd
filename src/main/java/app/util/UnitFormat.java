package app.util;

import geo.format.LonLatFormat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The unit modes chosen in the settings, and the formatting and parsing of values in them.
 * Values come in metric units (metres, km, km/h, minutes per km) and are shown in the current
 * mode; the settings offer metric and imperial units.
 */
public final class UnitFormat {

	/**
	 * Coordinate format, one of LonLatFormat's codes (1 decimal, 2 deg/min/sec, 3 deg/min).
	 */
	public static int distanceMode = LonLatFormat.DECIMAL;

	/**
	 * Distances and speeds: 1 km and km/h, 2 miles and mph (DistanceFormat METERS, MILES).
	 */
	public static int speedMode = 1;

	/**
	 * Elevations and short lengths: 1 metres, 2 feet (AltitudeUnit METERS, FEET).
	 */
	public static int elevationMode = 1;

	static final double MILES_PER_KM = 0.621371;
	static final double FEET_PER_METRE = 1 / 0.3048;

	/**
	 * The licence code's cipher takes its 8-byte DES initial vectors from these tables. Their
	 * contents are not part of this source: they stand here as zero-filled arrays of the block
	 * size, so the licence check runs and still rejects every code that does not decrypt to the
	 * device's data code.
	 */
	public static final byte[] encodedTableA = new byte[8];
	public static final byte[] encodedTableB = new byte[8];

	public static String distanceUnitLabel() {
		return speedMode == 2 ? "mi" : "km";
	}

	public static String speedUnitLabel() {
		return speedMode == 2 ? "mph" : "km/h";
	}

	public static String paceUnitLabel() {
		return "min/" + distanceUnitLabel();
	}

	public static String elevationUnitLabel() {
		return elevationMode == 2 ? "ft" : "m";
	}

	/**
	 * The hint shown with the latitude and longitude prompts: how the current coordinate format
	 * is written.
	 */
	public static String getSpeedUnitCode() {
		switch (distanceMode) {
			case LonLatFormat.DEGMINSEC: return "(N 12\u00b034'56.7\")";
			case LonLatFormat.DEGMIN: return "(N 12\u00b034.567')";
			default: return "(N 12.345678\u00b0)";
		}
	}

	/**
	 * Distance units per km (and speed units per km/h).
	 */
	public static double getDistanceFactor() {
		return speedMode == 2 ? MILES_PER_KM : 1.0;
	}

	/**
	 * A distance in km or a speed in km/h, in the current unit with one decimal.
	 */
	public static String formatDistance(double kmOrKmh) {
		return decimals(kmOrKmh * getDistanceFactor(), 1);
	}

	/**
	 * A distance in km in the current unit with two decimals.
	 */
	public static String formatDistanceTwoDecimals(double km) {
		return decimals(km * getDistanceFactor(), 2);
	}

	/**
	 * An elevation or length in metres, in the current unit, rounded to whole units.
	 */
	public static String formatElevation(double metres) {
		return String.valueOf(Math.round(metres * (elevationMode == 2 ? FEET_PER_METRE : 1.0)));
	}

	public static String formatTwoDecimals(double value) {
		return decimals(value, 2);
	}

	/**
	 * A number for files and addresses: dot as decimal mark, no grouping, no exponent.
	 */
	public static String formatPrecise(double value) {
		return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/**
	 * A pace in minutes per km, as minutes:seconds per current distance unit.
	 */
	public static String formatHoursAsTime(double minutesPerKm) {
		double minutes = minutesPerKm / getDistanceFactor();
		if (Double.isNaN(minutes) || Double.isInfinite(minutes)) return "--:--";
		long seconds = Math.round(minutes * 60);
		return seconds / 60 + ":" + twoDigits((int) (seconds % 60));
	}

	public static String formatDuration(long millis) {
		return formatSeconds(millis / 1000);
	}

	/**
	 * h:mm:ss, or mm:ss under one hour; negative values get a leading minus.
	 */
	public static String formatSeconds(long seconds) {
		String sign = seconds < 0 ? "-" : "";
		seconds = Math.abs(seconds);
		String minSec = twoDigits((int) (seconds / 60 % 60)) + ":" + twoDigits((int) (seconds % 60));
		return seconds >= 3600 ? sign + seconds / 3600 + ":" + minSec : sign + minSec;
	}

	public static String twoDigits(int value) {
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	public static String formatDate(long millis) {
		return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(millis));
	}

	public static String formatDateTime(long millis, boolean withSeconds) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, withSeconds ? DateFormat.MEDIUM : DateFormat.SHORT)
				.format(new Date(millis));
	}

	public static String formatLatitude(double latitude) {
		return formatCoordinate(latitude, latitude < 0 ? 'S' : 'N');
	}

	public static String formatLongitude(double longitude) {
		return formatCoordinate(longitude, longitude < 0 ? 'W' : 'E');
	}

	static String formatCoordinate(double degrees, char hemisphere) {
		double abs = Math.abs(degrees);
		switch (distanceMode) {
			case LonLatFormat.DEGMINSEC: {
				long tenths = Math.round(abs * 36000);
				return String.format(Locale.US, "%c %d\u00b0%02d'%04.1f\"", hemisphere, tenths / 36000,
						tenths % 36000 / 600, tenths % 600 / 10.0);
			}
			case LonLatFormat.DEGMIN: {
				long thousandths = Math.round(abs * 60000);
				return String.format(Locale.US, "%c %d\u00b0%06.3f'", hemisphere, thousandths / 60000,
						thousandths % 60000 / 1000.0);
			}
			default:
				return String.format(Locale.US, "%c %.6f\u00b0", hemisphere, abs);
		}
	}

	/**
	 * Reads a coordinate in any of the three formats, with an optional hemisphere letter or minus
	 * sign and a comma or dot as decimal mark. Input that is no coordinate gives infinity.
	 */
	public static double parseCoordinate(String text) {
		String s = text.trim().toUpperCase(Locale.US).replace(',', '.');
		double sign = s.startsWith("-") || s.indexOf('S') >= 0 || s.indexOf('W') >= 0 ? -1 : 1;
		String[] parts = s.replaceAll("^-|[NSEW]", "").trim().split("[\u00b0'\"\\s]+");
		if (parts.length > 3) return Double.POSITIVE_INFINITY;
		double value = 0;
		for (int i = 0; i < parts.length; i++) {
			if (!parts[i].matches("\\d+(\\.\\d+)?")) return Double.POSITIVE_INFINITY;
			double part = Double.parseDouble(parts[i]);
			if (i > 0 && part >= 60) return Double.POSITIVE_INFINITY;
			value += part / Math.pow(60, i);
		}
		return sign * value;
	}

	/**
	 * The number in the text, or 0 when it is missing or no number.
	 */
	public static double parseDoubleOrZero(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Splits at every separator; empty fields are kept.
	 */
	public static String[] split(String text, char separator) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
			parts.add(text.substring(start, i));
			start = i + 1;
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static String urlEncode(String text) {
		try {
			return text == null ? "" : URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String stripHtml(String html) {
		return html == null ? "" : html.replaceAll("<[^>]*>", "");
	}

	/**
	 * A name usable as a settings key: every character other than a letter, digit, '-' or '_'
	 * becomes '_'.
	 */
	public static String toSafeName(String name) {
		return name.replaceAll("[^A-Za-z0-9_-]", "_");
	}

	/**
	 * Local time as .NET ticks (100 ns since 0001-01-01), the form Record reads back.
	 */
	public static long toDotNetTicks(long millis) {
		return (millis + TimeZone.getDefault().getOffset(millis)) * 10000L + 621355968000000000L;
	}

	static String decimals(double value, int digits) {
		return String.format("%." + digits + "f", value);
	}
}

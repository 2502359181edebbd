/*
 * Holds two separate helpers: the list of built-in screen definitions, and a converter from
 * share-model Open Graph values to org.json values. defaultScreens builds new ScreenInfo objects
 * on every call, so ScreenRegistry and ScreenInfo.restoreDefaults each get their own instances,
 * always in the same order. toJsonValue walks values recursively: containers become JSONObject,
 * lists become JSONArray, and photos become whatever photoProcessor.a returns. actionToJson
 * applies that conversion to each key of an action.
 */
package app.screen;

import com.facebook.share.internal.m0_2;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.ShareOpenGraphValueContainer;
import com.facebook.share.model.SharePhoto;

import i18n.Translations;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScreenJson {

	/**
	 * Returns null as JSONObject.NULL, and returns String, Boolean, Double, Float, Integer and
	 * Long values unchanged. Other boxed types such as Short or Character are not in that list, so
	 * they reach the IllegalArgumentException, as does any unhandled class. Nested objects and
	 * lists recurse with the same photoProcessor. For example, a List holding 1 and null becomes a
	 * JSONArray holding 1 and JSONObject.NULL.
	 */
	public static Object toJsonValue(Object value, m0_2 photoProcessor) throws JSONException {

		JSONArray array;
		JSONObject object;
		if(value == null) {
			value = JSONObject.NULL;
		} else {
			if(!(value instanceof String) && !(value instanceof Boolean) && !(value instanceof Double) && !(value instanceof Float) && !(value instanceof Integer) && !(value instanceof Long)) {
				if(value instanceof SharePhoto) {
					return photoProcessor.a((SharePhoto)value);
				} else {
					ShareOpenGraphValueContainer container;
					Object next;
					// An object becomes a JSONObject with one entry per key of keySet, and each
					// value is converted by this same method.
					if(value instanceof ShareOpenGraphObject) {
						container = (ShareOpenGraphObject)value;
						object = new JSONObject();
						Iterator keys = container.keySet().iterator();

						while(keys.hasNext()) {
							next = keys.next();
							String key = (String)next;
							object.put(key, toJsonValue(container.get(key), photoProcessor));
						}

						return object;
					} else if(value instanceof List) {
						array = new JSONArray();
						Iterator elements = ((List<Object>)value).iterator();

						while(elements.hasNext()) {
							next = elements.next();
							array.put(toJsonValue(next, photoProcessor));
						}

						return array;
					} else {
						throw new IllegalArgumentException((new StringBuilder("Invalid object found for JSON serialization: ")).append(value.toString()).toString());
					}
				}
			}
		}

		return value;
	}

	/**
	 * Builds 19 screens. The third constructor argument is the string stored as type, and layout
	 * starts empty. Six of them are visible: recorder, map, navigator, laps, diagram and
	 * heartRateZones. Ids starting with '$' count as system screens for isSystemScreen. No id
	 * starts with '#', so all of them count as built in. Titles are read from Translations at call
	 * time, except the fixed "GPS", "Preview" and "Lite Version Screen". The order here is the
	 * order in which the registry appends defaults that are missing from the saved file.
	 */
	public static List defaultScreens() {

		LinkedList<ScreenInfo> defaults = new LinkedList<>();

		// Thirteen elements, so the remaining five of the 18 slots become "empty".
		defaults.add(new ScreenInfo("recorder",
				Translations.getLine(410),
				"1h+2x5",
				new String[]{
						"trainingStartStop",
						"speed",
						"avgSpeedTotal",
						"pace",
						"avgPaceTotal",
						"distance",
						"trainingTime",
						"altitude",
						"calories",
						"heartRate",
						"cadence",
						"totalAscent",
						"totalDescent",
				}, true));

		defaults.add(new ScreenInfo("map",
				Translations.getLine(237),
				"1x1",
				new String[]{
						"map",
				}, true));

		defaults.add(new ScreenInfo("navigator",
				Translations.getLine(172),
				"1+1x3+1h",
				new String[]{
						"heading",
						"remainingDistance",
						"remainingTime",
						"arrivalTime",
						"map",
				}, true));

		defaults.add(new ScreenInfo("laps",
				Translations.getLine(58),
				"1h2+2x5",
				new String[]{
						"lapSelect",
						"lapTime",
						"lapDistance",
						"lapActiveTime",
						"lapAvgSpeedTotal",
						"lapAvgSpeedActive",
						"lapMaxSpeed",
						"lapAscent",
						"lapDescent",
						"lapAvgHeartRate",
						"lapAvgCadence",
						"lapMinAltitude",
						"lapMaxAltitude",
				}, true));

		defaults.add(new ScreenInfo("diagram",
				Translations.getLine(415),
				"1h+2x1",
				new String[]{
						"diagram",
						"speed",
						"altitude",
						"distance",
						"trainingTime",
				}, true));

		defaults.add(new ScreenInfo("wikipedia-guide",
				Translations.getLine(607),
				"2/3+1/3",
				new String[]{
						"map",
						"nearestWikipediaArticle",
				}, false));

		// Exactly 18 elements, so this screen fills every slot and nothing is padded.
		defaults.add(new ScreenInfo("training-data",
				Translations.getLine(413),
				"2x8",
				new String[]{
						"speed",
						"gpsSpeed",
						"maxSpeed",
						"avgSpeedTotal",
						"avgSpeedActive",
						"calories",
						"distance",
						"odoDistance",
						"lapDistance",
						"trainingTime",
						"lapTime",
						"activeTime",
						"altitude",
						"totalAscent",
						"totalDescent",
						"pace",
						"avgPaceTotal",
						"avgPaceActive",
				}, false));

		defaults.add(new ScreenInfo("power",
				Translations.getLine(384),
				"1h+2x6",
				new String[]{
						"heartRateFollowDiagram",
						"speed",
						"avgSpeedTotal",
						"distance",
						"calories",
						"calConsumption",
						"avgCalConsumption",
						"power",
						"avgPower",
						"heartRate",
						"cadence",
						"heartEfficiency",
						"avgHeartEfficiency",
				}, false));

		defaults.add(new ScreenInfo("navigator-plus",
				Translations.getLine(606),
				"2x1+2x4",
				new String[]{
						"heading",
						"map",
						"timeOfDay",
						"arrivalTime",
						"trainingTime",
						"estimatedDuration",
						"distance",
						"remainingDistance",
						"virtualLead",
						"avgSpeedTotal",
				}, false));

		defaults.add(new ScreenInfo("overview",
				Translations.getLine(240),
				"2x2+2x4",
				new String[]{
						"speed",
						"mediumMap",
						"timeOfDay",
						"trainingTime",
						"speedFollowDiagram",
						"altitudeFollowDiagram",
						"maxSpeed",
						"avgSpeedTotal",
						"avgSpeedActive",
						"pace",
						"altitude",
						"distance",
				}, false));

		defaults.add(new ScreenInfo("$hrm",
				Translations.getLine(834),
				"2x2b+2x4",
				new String[]{
						"heartRate",
						"cadence",
						"heartRateFollowDiagram",
						"cadenceFollowDiagram",
						"avgHeartRate",
						"avgCadence",
						"hrmState",
						"cscState",
						"hrmBatteryLife",
						"cscBatteryLife",
						"heartRateZone",
						"hrZoneStats",
				}, false));

		defaults.add(new ScreenInfo("$gps",
				"GPS",
				"1x7+1b+1x3",
				new String[]{
						"signalQuality",
						"satPanel",
						"dilution",
						"numberOfSatellites",
						"gpsSpeed",
						"latitude",
						"dilutionFullDiagram",
						"altitude",
						"longitude",
						"dilutionFollowDiagram",
						"batteryLife",
				}, false));

		// Same as $gps, except that the fifth slot holds avgStrideLength instead of gpsSpeed.
		defaults.add(new ScreenInfo("$gps2",
				"GPS",
				"1x7+1b+1x3",
				new String[]{
						"signalQuality",
						"satPanel",
						"dilution",
						"numberOfSatellites",
						"avgStrideLength",
						"latitude",
						"dilutionFullDiagram",
						"altitude",
						"longitude",
						"dilutionFollowDiagram",
						"batteryLife",
				}, false));

		// One slot is set to "empty" explicitly, and the other 17 are padded the same way.
		defaults.add(new ScreenInfo("$layoutPreview",
				"Preview",
				"1x1",
				new String[]{
						"empty",
				}, false));

		// This '$'-joined string goes through the splitting constructor and gives the same result
		// as an array would: 11 elements plus 7 "empty" slots.
		defaults.add(new ScreenInfo("heartRateZones",
				Translations.getLine(836),
				"1x7+1b+1x3",
				"heartRate" +
						"$hrZoneStats" +
						"$avgHeartRate" +
						"$heartEfficiency" +
						"$avgHeartEfficiency" +
						"$trainingTime" +
						"$distance" +
						"$heartRateFullDiagram" +
						"$heartRateZone" +
						"$percHRMax" +
						"$heartRateFollowDiagram",
				true));

		defaults.add(new ScreenInfo("diagramsFollow",
				Translations.getLine(852),
				"1x6",
				"paceFollowDiagram" +
						"$speedFollowDiagram" +
						"$heartRateFollowDiagram" +
						"$cadenceFollowDiagram" +
						"$dilutionFollowDiagram" +
						"$altitudeFollowDiagram",
				false));

		defaults.add(new ScreenInfo("intervals",
				Translations.getLine(567),
				"3h+2x3",
				"intervalData" +
						"$intervalHeartRate" +
						"$intervalRemainingDistance" +
						"$intervalDistance" +
						"$intervalNumber" +
						"$intervalDuration" +
						"$intervalRemainingTime" +
						"$speed" +
						"$distance",
				false));

		defaults.add(new ScreenInfo("sensors",
				Translations.getLine(845),
				"2x2b+2x4",
				"heartRate" +
						"$cadence" +
						"$gSensorSpeed" +
						"$gSensorDistance" +
						"$hrmState" +
						"$cscState" +
						"$hrmBatteryLife" +
						"$cscBatteryLife" +
						"$dilution" +
						"$temperature" +
						"$barometricAltitude" +
						"$airPressure",
				false));

		// Nine elements, so the other nine slots become "empty".
		defaults.add(new ScreenInfo("$lite",
				"Lite Version Screen",
				"1h+2x3",
				new String[]{
						"fullMap",
						"speed",
						"avgSpeedTotal",
						"pace",
						"avgPaceTotal",
						"distance",
						"trainingTime",
						"altitude",
						"calories",
				}, false));

		return defaults;
	}

	/**
	 * Walks only the action's top-level keys here. Each value, including nested objects, lists and
	 * photos, goes through toJsonValue, so one unsupported value anywhere aborts the whole call
	 * with IllegalArgumentException.
	 */
	public static JSONObject actionToJson(ShareOpenGraphAction action, m0_2 photoProcessor) throws JSONException {

		JSONObject object = new JSONObject();
		Iterator keys = action.keySet().iterator();

		while(keys.hasNext()) {
			Object next = keys.next();
			String key = (String)next;
			object.put(key, toJsonValue(action.get(key), photoProcessor));
		}

		return object;
	}

}

/*
 * Holds the user's activity identifiers as a Vector of strings, together with the lookup tables
 * that go with them. loadActivities reads the list from the tracker settings and falls back to a
 * built-in list when none is stored. When the stored list lacks the "v5;" prefix, it merges in the
 * built-in list and writes the result back. It then builds the translation, type and group maps
 * and the distance and no-distance sets. saveActivities writes the list with the "v5;" prefix, so
 * the next load skips the merge, and the lookup methods only read what loadActivities built.
 */
package activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import app.session.SessionController;
import app.settings.AppConfiguration;
import app.util.UnitFormat;
import i18n.Translations;
import skins.SkinBitmapCache;

public final class ActivityList extends Vector {
	/**
	 * Identifier to display name; reverseTranslations holds the opposite direction, and both stay
	 * one-to-one because a pair is added only when neither its identifier nor its name is already
	 * present.
	 */
	HashMap translations = new HashMap();
	HashMap reverseTranslations = new HashMap();
	HashMap typeMap = new HashMap();
	HashMap groupMap = new HashMap();
	/**
	 * Unlike the maps, these two sets are not cleared at the start of loadActivities; reloading
	 * adds the same entries again, which a HashSet keeps without duplicates.
	 */
	HashSet distanceActivities = new HashSet();
	HashSet noDistanceActivities = new HashSet();
	

	public final void loadActivities() {
		// Locks on the list itself, the monitor Vector's own methods use, so other Vector calls on
		// this object wait until the rebuild is done.
		synchronized (this) {
			translations.clear();
			reverseTranslations.clear();
			typeMap.clear();
			groupMap.clear();

			// load list from Tracker settings
			final AppConfiguration tr = SessionController.getInstance().getTracker();
			// Returns after the maps were cleared but before the list is, so the previous entries
			// remain while translate, getType and getGroup fall back to their defaults.
			if(tr == null) return;
			
			boolean needExtend = false;
			String s = tr.getSports();
			if(s == null || s.length() == 0) {
				s = new String(
						"ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;fitness-training;" +
						"geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;nordic-walking;promenading;race-biking;" +
						"resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;" +
						"snowboarding;snowshoeing;soaring;spinning;stand-up-paddling;stretching;swimming;walking;weightlifting;windsurfing");
			} else {
				// A stored list without the "v5;" prefix is treated as an older format and gets
				// the built-in activities merged in below.
				if(!s.startsWith("v5;")) needExtend = true;
				// Strips a three-character tag "v" + one character + ";", so "v4;hiking;running"
				// becomes "hiking;running"; a list not starting with 'v', such as
				// "hiking;running", is kept whole.
				if(s.charAt(0) == 'v' && s.charAt(2) == ';')
					s = s.substring(3);
			}
			
			clear();
			
			{
				final String[] items = UnitFormat.split(s, ';');
				for(int i = 0; i<items.length; i++) {
					// Empty items are skipped, so separators at the ends or doubled separators add
					// nothing.
					if(items[i].length() > 0)
						add(items[i]);
				}
			}
			
			// extend by complete list of activities if the stored list is not version 5
			if(needExtend) {
				String extendList = "ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;fitness-training;" +
						"geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;nordic-walking;promenading;race-biking;" +
						"resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;" +
						"snowboarding;snowshoeing;soaring;spinning;stand-up-paddling;stretching;swimming;walking;weightlifting;windsurfing";
				final String[] items = UnitFormat.split(extendList, ';');
				for(int k = 0; k<items.length; k++) {
					// Only missing built-ins are appended, so the stored entries keep their order
					// at the front of the list.
					if(!contains(items[k]))
						add(items[k]);
				}
				
				// Runs inside the lock, so the saved string matches the list just built.
				saveActivities(); // save new list version
			}
			

			final String[]sl = UnitFormat.split(Translations.getLine(519), ';');
			for(int i = 0; i<sl.length; i++) {
				final String ss[] = UnitFormat.split(sl[i], '=');
				if(ss.length != 2) continue;
				if(!translations.containsKey(ss[0]) && !reverseTranslations.containsKey(ss[1])) {
					translations.put(ss[0], ss[1]);
					reverseTranslations.put(ss[1], ss[0]);
				}

			}
			
			// load "type" map into hashmap for runtime
			{
				final String [] items = UnitFormat.split(
						"canoeing=canoeing;climbing=climbing;cycling=biking;driving=car;ebike=motorbiking;" 
						+ "geocaching=geocaching;hiking=trekking;motorcycling=motorbiking;mountainbiking=mountainbiking;"
						+ "nordic-walking=walking;promenading=walking;race-biking=racingbike;riding=riding;"
						+ "rollerblading=skating;rowing=boating;"
						+ "running=jogging;sailing=boating;skiing=skiingAlpine;soaring=flying;"
						+ "ski-touring=skiAlpine;walking=walking;"
						+ "cross-country-skiing=skiingNordic;snowshoeing=snowshoe;", ';');
				for(int i=0; i<items.length; i++) {
					final String ss[] = UnitFormat.split(items[i], '=');
					if(ss.length != 2) continue;
					// put overwrites, so for a repeated identifier the last pair in the string
					// wins, unlike the translation map.
					typeMap.put(ss[0], ss[1]);
				}
			}
			
			// group map
			{
				final String [] items = UnitFormat.split(
						"canoeing=waterHiking;"
						+ "cycling=cycling;geocaching=geocachingTour;"
						+ "hiking=mountaineering;"
						+ "mountainbiking=mountainbiking;"
						+ "nordic-walking=nordicwalkingTrail;"
						+ "race-biking=racingBike;"
						+ "riding=horsebackRidingTour;"
						+ "rollerblading=inlineSkating;"
						+ "rowing=kayak;running=running;"
						+ "walking=walking;"
						+ "ice-skating=skating;"
						+ "ski-touring=skitour;"
						+ "snowshoeing=snowshoehiking;"
						+ "mushing=dogSleigh;"
						+ "sledding=sledging;"
						+ "cross-country-skiing=skitrailCrosscountry", ';');
				for(int i=0; i<items.length; i++) {
					final String ss[] = UnitFormat.split(items[i], '=');
					if(ss.length != 2) continue;
					groupMap.put(ss[0], ss[1]);
				}
			}

			{
				final String[] sa = UnitFormat.split(
						"canoeing;cross-country-skiing;hiking;mountainbiking;" +
						"mushing;nordic-walking;race-biking;ski-touring;" + 
						"snowshoeing;stand-up-paddling;windsurfing", ';');
				for(int i = 0; i<sa.length; i++) {
					distanceActivities.add(sa[i]);
				}
			}
			{
			 	final String[] sa = UnitFormat.split("fitness-training;resting;spinning;stretching;weightlifting", ';');
			 	for(int i = 0; i<sa.length; i++)
			 		noDistanceActivities.add(sa[i]);
			}
		}
	}
	
	public final void saveActivities() {
		final AppConfiguration tr = SessionController.getInstance().getTracker();
		if(tr == null) return;
		
		// Every item is followed by ";", so ["hiking", "running"] is stored as
		// "v5;hiking;running;", and the trailing separator is dropped as an empty item on load.
		String s = new String("v5;");
		StringBuilder sb = new StringBuilder();
		for(Iterator i = iterator(); i.hasNext(); )
			sb.append((String) i.next() + ";");
		s += sb.toString();
		tr.setSports(s);
	}
	
	/**
	 * Returns translated names, not identifiers, sorted by String order; reverseTranslate maps a
	 * chosen name back to its identifier.
	 */
	public final String[]getDisplayNames() {
		// all activities, translated to current language, sorted by name

		// translate
		Vector v = new Vector();
		for(Iterator i = iterator(); i.hasNext(); )
			v.add(translate((String) i.next()));
		
		// sort
		Collections.sort(v);
		
		// Passing a zero-length String array makes toArray return a String[] of the right size
		// instead of an Object[].
		String[]sl = new String[0];
		sl = (String[]) v.toArray(sl);
		return sl;
	}
	
	// Konstruktor
	public ActivityList() {
		loadActivities();
	}
	
	/**
	 * Enabled exactly when the skin has an image named "sp_" plus the identifier, e.g.
	 * "sp_hiking".
	 */
	public final boolean isPreferenceEnabled(String s) {
		return SkinBitmapCache.getInstance().hasImage("sp_" + s);
	}
	
	public final void sortItems() {
		// Sorts the identifiers themselves, which may differ from the display-name order of
		// getDisplayNames.
		Collections.sort(this);
	}
	
	public final String translate(String id) {
		if(translations.containsKey(id))
			return ((String)(translations.get(id)));
		return id;
	}

	public final String reverseTranslate(String name) {
		if(reverseTranslations.containsKey(name))
			return ((String)(reverseTranslations.get(name)));
		return name;
	}

	/**
	 * Returns null for an identifier with no type entry, e.g. "swimming".
	 */
	public final String getType(String id) {
		if(typeMap.containsKey(id))
			return (String)typeMap.get(id);
		return null;
	}
	
	public final String getGroup(String id) {
		if(groupMap.containsKey(id))
			return (String)groupMap.get(id);
		return null;
	}

	/**
	 * The two sets are independent: an activity in neither, such as "running", gives false from
	 * both isNoDistance and isDistance.
	 */
	public final boolean isNoDistance(String activity) {
		return noDistanceActivities.contains(activity);
	}
	
	final public boolean isDistance(String activity) {
		return distanceActivities.contains(activity);
	}
}

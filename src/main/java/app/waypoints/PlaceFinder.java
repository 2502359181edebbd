/*
 * Fetches nearby Wikipedia articles, other users' positions and name-search results over HTTP, and
 * turns them into DownloadableRoute lists or Waypoint markers in the session's shared store. Each
 * public fetch method follows the same path: build a query URL, report progress through the
 * ProgressBar, request through HttpHelper, treat a reply starting with "ERROR:" as failure, then
 * parse XML or pipe-separated lines. Failures set errorMessage and return null or nothing, so
 * callers read getErrorMessage after a null result. The Wikipedia results, the selected place and
 * the update time live in static fields that every instance shares and that the static accessors
 * read.
 */
package app.waypoints;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.AbstractCollection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import app.geo.GeoPoint2;

import app.upload.DistanceComparator;
import app.upload.HttpHelper;
import app.upload.DownloadableRoute;
import app.util.Base64Encoder;
import app.util.UnitFormat;
import app.session.SessionController;
import app.ui.widgets.ProgressBar;
import app.account.UserProfile;
import config.AppConfig;
import i18n.Translations;
import xmlutil.SettingsXml;
import xml.XmlElement;
import geo.GeoMath;

public final class PlaceFinder {
  
  /**
   * Base URLs that query values are appended to; each ends with its first parameter's "=" so the
   * value follows directly.
   */
  final static String SEARCH_URL;
  final static String FIND_PLACES_URL;
  final static String FIND_USERS_URL;
  
  static {
    // reading the field initializes AppConfig
    String appName = AppConfig.appName;
    SEARCH_URL = "https://www.service.example/services/geoname/search.jsp?name=";
    FIND_PLACES_URL = "https://www.service.example/services/geoname/findPlaces.jsp?BBOX=";
    FIND_USERS_URL = "https://www.service.example/services/findUsersV1.jsp?BBOX=";
  }
  
  /**
   * Maps feature codes from the place service to short marker category codes; it is filled once,
   * in the constructor.
   */
  public HashMap categoryMap;
  /**
   * Maps each category code back to one feature code, and maps "PPL" to the empty string.
   */
  public HashMap reverseCategoryMap;
  ProgressBar settings;

  HttpHelper httpClient;
  /**
   * Set by cancel and checked between steps of findWikipedia, which then returns null or stops
   * adding places.
   */
  boolean cancelled;
  String errorMessage;

  /**
   * Largest truncated distance from the search center among the last Wikipedia results, or 10000
   * when none is above zero.
   */
  double searchRadius;

  /**
   * Looks for Wikipedia places around the given location
   */
  public Vector findWikipedia(GeoPoint2 center, String language) {
    
    // Asks for up to 20 articles within radius 20 of the center; the language code is lower-cased
    // before it is sent.
    String url = "http://api.geonames.org/findNearbyWikipedia" +
            "?maxRows=20" +
            "&username=YOUR_GEONAMES_USERNAME" +
            "&radius=20" +
            "&lat=" + UnitFormat.formatPrecise(center.latitude) +
            "&lng=" + UnitFormat.formatPrecise(center.longitude) + 
            "&lang=" + language.toLowerCase();
    
    settings.setPercent(10);
    // Without an HTTP client the result is an empty list rather than null, so the caller sees no
    // error.
    if (httpClient == null) return new Vector();
    String response = httpClient.requestWithQuery(url);
    settings.setPercent(60);
    if (response.startsWith("ERROR:")) {
      errorMessage = Translations.getLine(508) + ": " + response.substring(6);
      settings.setPercent(100);
      return null;
    }    

    // The shared list is replaced before the cancel check, so a cancelled call still leaves an
    // empty static list and returns null.
    places = new Vector();
    if (cancelled) return null;

    Vector e;
    StringReader reader = new StringReader(response);
    XmlElement document = new XmlElement();
    try {
      document.parse(reader);        
      settings.setPercent(70);
      double maxDistance = 0;
      e = document.getChildren();
      String wikiMarkerKey = "WIK";
      WaypointList waypoints = SessionController.getInstance().getStore();
      // Old Wikipedia markers (type 5, kind "WIK") are first gathered and then removed, so the
      // store is not changed while it is being iterated; the lock keeps other threads out between
      // the two passes.
      synchronized(waypoints) {
        Vector wikiMarkers = new Vector();
        for (Waypoint w : (Iterable<Waypoint>) waypoints) {
          if (w.type == 5 && wikiMarkerKey.equals(w.kind)) {
            wikiMarkers.add(w);
          }
        }
        for (Waypoint w : (Vector<Waypoint>)wikiMarkers) { // remove all previous wiki markers
          waypoints.removeWaypoint(w);
        }
      }
      // The device position is used for each place's stored distance; the search center is used
      // only for the radius.
      GeoPoint2 currentPosition = SessionController.getInstance().getLocationSource().getPosition();

      synchronized (places) {
        for (XmlElement el : (Vector<XmlElement>)e) {
          if (cancelled) break;
          
          DownloadableRoute place = new DownloadableRoute();
          Map properties = el.getAttributes();
          
          place.name = SettingsXml.getString(properties, "title");
          if (place.name == null) continue; // skip unnamed
          
          SettingsXml.getString(properties, "feature");
          place.description = SettingsXml.getString(properties, "summary");
          // A missing summary becomes empty, so the place and its marker get a non-null
          // description.
          if (place.description == null) place.description = "";
          place.link = SettingsXml.getString(properties, "wikipediaUrl");
          
          place.position.latitude = SettingsXml.getDouble(properties, "lat");
          place.position.longitude = SettingsXml.getDouble(properties, "lng");
          
          place.distance = GeoMath.distance(currentPosition.latitude, currentPosition.longitude, place.position.latitude, place.position.longitude);
          
          // Truncated to an int before the comparison, so a place 0.7 from the center counts as 0
          // and does not raise maxDistance.
          double distance = (int)GeoMath.distance(center.latitude, center.longitude, place.position.latitude, place.position.longitude);
          if (distance > maxDistance) maxDistance = distance;
          
          places.add(place);
          
          // Each place also gets a type 5 "WIK" marker whose key is the article link, so the next
          // call can find and remove it.
          synchronized(waypoints) {
            Waypoint w = new Waypoint();
            w.kind = wikiMarkerKey;
            w.type = 5;
            w.name = place.name;
            w.key = place.link;
            w.description = place.description;
            w.position.latitude = place.position.latitude;
            w.position.longitude = place.position.longitude;
            waypoints.add(w);
          }
        }
        // With no results, or with every result less than 1 from the center, the radius falls back
        // to 10000.
        if (maxDistance == 0) maxDistance = 10000;
        searchRadius = maxDistance;
      }
      
    } catch (Exception ex) {
      errorMessage = Translations.getLine(508) + ": " + ex.getMessage();
      settings.setPercent(100);
      return null;
    }
    reader.close();
    settings.setPercent(95);
    // Sorted after the lock is released; the first element after sorting becomes the selected
    // place.
    Collections.sort(places, new DistanceComparator());
    if (places.size() > 0) selectedPlace = (DownloadableRoute)places.elementAt(0);
    settings.setPercent(100);
    
    // Recorded only on success, because every failure path returns before this line.
    lastUpdateTime = GeoMath.now();
    return places;
  }
  
  /**
   * Loads the positions of other users inside the given box
   */
  public void loadUsers(double sx1, double sy1, double sx2, double sy2, int maxAgeMin, boolean loadMine) {    
    
    UserProfile user = SessionController.getInstance().getRecorder();
    
    // The box is sent as sx2,sx1,sy2,sy1; for example sx1=1, sy1=2, sx2=3, sy2=4 is sent in the
    // order 3,1,4,2.
    String url = PlaceFinder.FIND_USERS_URL;
    url += UnitFormat.formatPrecise(sx2) + "," + 
            UnitFormat.formatPrecise(sx1) + "," +
            UnitFormat.formatPrecise(sy2) + "," +
            UnitFormat.formatPrecise(sy1);
    url += "&maxAgeOfRecordMin=" + maxAgeMin;
    
    // Check value built from the box corners; + binds tighter than ^, so the next line XORs m with
    // the sum of both y terms. For sx1=1, sx2=1, sy1=0, sy2=0: m = 237 + 1 = 238, then 238 ^ 0 =
    // 238.
    int m = (int)(sx1 * 237.2347) + (int)(sx2*1.67527);
    m = m ^ (int)(sy1*303.654834) + (int)(sy2*56.8654);
    url += "&m=" + m;
    
    // Credentials are added only when the caller asks for its own records.
    if (loadMine) {
      url += "&usr=" + user.getEncodedUserName() + "&pwd=" + user.getEncodedPassword();
    }

    settings.setPercent(10);
    // Without an HTTP client nothing is requested and the progress bar stays at 10.
    if (httpClient == null) return;
    String response = httpClient.requestWithQuery(url);
    settings.setPercent(60);
    if (response.startsWith("ERROR:")) {
      errorMessage = Translations.getLine(508) + ": " + response.substring(6);
      settings.setPercent(100);
      return;
    }

    String[] lines = UnitFormat.split(response, '\n');
    for (String line : lines) {
      // Stops at the first null entry, so no later lines are read.
      if (line == null) break;
      line = line.trim();
      if (line.length() == 0) continue;
      String[] fields = UnitFormat.split(line, '|');
      if (fields.length < 6) continue; // ignore bad syntax

      String username = fields[0];
      if (username == null || user.userName.equals(username)) continue; // remove own marker
      
      // Coordinates that cannot be parsed become 0; the line is still used.
      double lat = UnitFormat.parseDoubleOrZero(fields[1]);
      double lng = UnitFormat.parseDoubleOrZero(fields[2]);
      long recordTime = Long.parseLong(fields[3]);
      String info = fields[4];
      int type = Integer.parseInt(fields[5]);
      
      Waypoint userPosition = null;
      // Reuses the type 4 "USR" marker with this user's name or adds a new one, so repeated loads
      // update a marker in place; if several match, the last one found is updated.
      AbstractCollection c = SessionController.getInstance().getStore();
      synchronized(c) {
        Iterator it = c.iterator();
        while (it.hasNext()) {
          Waypoint w = (Waypoint)it.next();
          if (w.type == 4) {
            if (!w.name.equals(username)) continue;
            if (!"USR".equals(w.kind)) continue;
            userPosition = w;
          }
        }
        if (userPosition == null) {
          userPosition = new Waypoint();
          userPosition.kind = "USR";
          userPosition.type = 4;
          userPosition.name = username;
          // reading the field initializes AppConfig
          String appName = AppConfig.appName;
          userPosition.key = "https://www.service.example/users/" + username;
          c.add(userPosition);
        }
      }
      
      userPosition.position.latitude = lat;
      userPosition.position.longitude = lng;
      userPosition.description = UnitFormat.formatDateTime(recordTime, false) + " " + Translations.getLine(708) + " " + info;
      userPosition.clearCache();
    }
    settings.setPercent(100);

  }
  
  /**
   * find places near given name
   */
  public Vector search(String name) {
    // getBytes("UTF-8") throws only for an unsupported charset, and every Java platform supports
    // UTF-8, so the catch is not reached.
    String encodedName = null;
    try {
      encodedName = Base64Encoder.encode(name.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException ex) {
    }

    int encLength = encodedName.length();
    // Check value from the Base64 length and selected characters; for example "QUJD" (length 4)
    // gives 52 + 81*3 + 85*2 - 74*2 + 68 + 68*3 = 589, and index 6 is skipped because the text is
    // too short.
    int m = (encLength * 13);
    if (encLength > 0) m += encodedName.charAt(0) * 3;
    if (encLength > 1) m += encodedName.charAt(1) * 2;
    if (encLength > 2) m -= encodedName.charAt(2) * 2;
    if (encLength > 3) m += encodedName.charAt(3);
    if (encLength > 6) m += encodedName.charAt(6) * 11;
    if (encLength > 3) m += encodedName.charAt(encLength -1) * 3;
    
    String url = PlaceFinder.SEARCH_URL + "" + encodedName + "&m=" + m;
    
    settings.setPercent(10);
    if (httpClient == null) return new Vector();
    String response = httpClient.requestWithQuery(url);
    settings.setPercent(60);
    if (response.startsWith("ERROR:")) {
      errorMessage = Translations.getLine(508) + ": " + response.substring(6);
      settings.setPercent(100);
      return null;
    }
    
    Vector out = new Vector();
    StringReader reader = new StringReader(response);
    XmlElement document = new XmlElement();
    // Parse failures and attribute failures are caught separately, but both set errorMessage and
    // return null.
    try {
      document.parse(reader);
    } catch (Exception e) {
      errorMessage = Translations.getLine(508) + ": " + e.getMessage();
      settings.setPercent(100);
      return null;
    }
    
    settings.setPercent(70);
    try {
      Vector e = document.getChildren();
      GeoPoint2 currentPosition = SessionController.getInstance().getLocationSource().getPosition();
      for (XmlElement el : (Vector<XmlElement>)e) {
        DownloadableRoute g = new DownloadableRoute();
        Map attr = el.getAttributes();
        g.name = SettingsXml.getString(attr,"name"); 
        // The country name serves as the description, and the distance is measured from the device
        // position.
        g.description = SettingsXml.getString(attr, "countryName"); 
        g.position.latitude = SettingsXml.getDouble(attr, "lat");
        g.position.longitude = SettingsXml.getDouble(attr, "lng");
        g.distance = GeoMath.distance(currentPosition.latitude, currentPosition.longitude, g.position.latitude, g.position.longitude);
        out.add(g);
      }
    } catch (Exception ex) {
      errorMessage = Translations.getLine(508) + ": " + ex.getMessage();
      settings.setPercent(100);
      return null;
    }
    reader.close();
    settings.setPercent(100);
    // Unlike findWikipedia, these results are not stored in the static list and do not change the
    // selected place.
    Collections.sort(out, new DistanceComparator());
    return out;
  }  

  public PlaceFinder(ProgressBar settings) {
    this.categoryMap = new HashMap();
    this.reverseCategoryMap = new HashMap();
    this.cancelled = false;
    this.searchRadius = 0;
    this.settings = settings;
    this.httpClient = new HttpHelper(settings);
    
    // Several feature codes share one category; for example five codes map to "PEK".
    categoryMap.put( "S.CMP", "CMP" ); //	Camp, Campsite  => camp
    categoryMap.put( "S.BUSTN", "BUS" ); //	Bus station => bus
    categoryMap.put( "S.BUSTP", "BUS" ); //	Bus stop
    categoryMap.put( "S.CH", "CHU" ); //	Church => church
    categoryMap.put( "S.CRRL", "ANI" ); //	Corral, Corrals, Corral Station => animals
    categoryMap.put( "S.BDG", "BRI" ); //	Bridge, Oil Rig Bridge => bridge
    categoryMap.put( "S.CSTL", "CAS" ); //	Castle, Castle Ruins => castle
    categoryMap.put( "H.HBR", "HAR" ); //	Harbor => harbor
    categoryMap.put( "S.GHSE", "HOS" ); //	Guest House => house
    categoryMap.put( "S.HSE", "HOS" ); //	House => house
    categoryMap.put( "S.HSP", "AID" ); //	Hospital, Clinic => aid
    categoryMap.put( "S.HTL", "HOT" ); //	Hotel, Ski Hotel, Beach Hotel => hotel
    categoryMap.put( "S.HUT", "HUT" ); //	Hut => hut
    categoryMap.put( "S.HUTS", "HUT" ); //	Huts => hut
    categoryMap.put( "S.MUS", "MUS" ); //	Museum => museum
    categoryMap.put( "T.PK", "PEK" ); //	Peak => peak
    categoryMap.put( "T.PKS", "PEK" ); //	Peak System => peak
    categoryMap.put( "T.MT", "PEK" ); //	Mountain => peak
    categoryMap.put( "T.MTS", "PEK" ); //	Mountain System, Mountain Ranges, Mountain Group => peak
    categoryMap.put( "T.HLL", "PEK" ); //	Hill => peak
    categoryMap.put( "S.PKLT", "PRK" ); //	Parking, Parking Lot, Multi-Story Parking Area => parking
    categoryMap.put( "S.RSTN", "TRA" ); //	Railroad Station => train
    categoryMap.put( "S.REST", "RST" ); //	Rest Stop => rest
    categoryMap.put( "S.MALL", "SHO" ); //	Shopping Mall => shop
    categoryMap.put( "V.FRST", "PLA" ); //	Forest => park
    categoryMap.put( "L.PRK", "PLA" ); //	Parks => park
    categoryMap.put( "S.FRM", "BRN" ); //	Farm	 => barn
    categoryMap.put( "S.BLDG", "HOS" ); //	Building => house
        
    // create reverse map
    Iterator e = categoryMap.keySet().iterator();
    // Keeps the first key met for each category, and HashMap order is unspecified, so which shared
    // code is kept (for example T.PK or T.HLL for "PEK") can differ.
    String k;
    while (e.hasNext()) {
      k = (String)e.next();
      String v = (String)categoryMap.get(k);
      if (reverseCategoryMap.containsKey(v)) continue;
      reverseCategoryMap.put(v, k);
    }
    
    // "PPL" has no forward entry and maps back to the empty string.
    reverseCategoryMap.put("PPL", "");
        
  }
  
  /**
   * Returns the selected place's link, not its name, or null when nothing is selected.
   */
  public static String getSelectedPlaceName() {
    if (selectedPlace == null) return null;
    return selectedPlace.link;
  }
  
  public static long getLastUpdateTime() {
    return lastUpdateTime;    
  }

  /**
   * Selects the loaded place nearest to the given location
   */
  public static DownloadableRoute nearestPlace(GeoPoint2 location) {
    // Measures each loaded place from the location, stores that distance on the place and keeps
    // the strictly nearest as selected, so a tie keeps the earlier place.
    if ((places == null) || (places.size() == 0)) return null;
    double nearest = Double.MAX_VALUE;
    synchronized(places) {
      for (DownloadableRoute place : (Vector<DownloadableRoute>)places) {
        double distance = GeoMath.distance(location.latitude, location.longitude, place.position.latitude, place.position.longitude);
        place.distance = distance;
        if (distance < nearest) {
          nearest = distance;
          selectedPlace = place;
        }
      }
    }
    return selectedPlace;
  }
  
  public static DownloadableRoute getSelectedPlace() {
    return selectedPlace;
  }
  
  public final String getErrorMessage() {
    return errorMessage;
  }

  public final void cancel() {
    this.cancelled = true;
    // A fresh bar means later progress updates from this finder no longer reach the caller's bar;
    // the HttpHelper keeps the bar it was built with.
    settings = new ProgressBar();
  }
  
  /**
   * Static state shared by all instances, set by findWikipedia and updated by nearestPlace.
   */
  static long lastUpdateTime = 0;
  static Vector places = null;
  static DownloadableRoute selectedPlace = null;  
}

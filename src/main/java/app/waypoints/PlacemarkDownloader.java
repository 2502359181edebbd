/*
 * Runs a background thread that, every four seconds, reads the user's download switches and keeps
 * three kinds of downloaded marks in the shared waypoint store: Wikipedia places, online
 * placemarks fetched as XML over HTTP, and athletes loaded through a PlaceFinder. Each kind
 * searches again around the map centre once the view has moved far enough from its last search;
 * athletes also reload after a time limit. When a switch goes from on to off, that kind's marks
 * are removed and its search state is reset. WaypointList creates the thread and stops it through
 * the stopRequested and thread fields.
 */
package app.waypoints;

import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import app.account.UserProfile;
import app.main.MainController;
import app.session.SessionController;
import app.ui.widgets.ProgressBar;
import app.util.UnitFormat;
import config.AppConfig;
import geo.GeoMath;
import app.geo.GeoPoint2;
import i18n.Translations;
import location.LocationProvider;
import xml.XmlElement;
import xmlutil.SettingsXml;

/**
 * The constructor starts the thread. run keeps all of its working state in locals, so only
 * stopRequested and thread are shared with other code.
 */
public final class PlacemarkDownloader implements Runnable
{
        public final void run()
        {
      UserProfile recorder = SessionController.getInstance().getRecorder();
      // One PlaceFinder serves all three kinds. Its progress settings, errorMessage, category maps
      // and HTTP client are used below.
      PlaceFinder placeFinder = new PlaceFinder(new ProgressBar());
      // The ...WereRunning flags hold each switch's value from the previous round. Comparing them
      // with the current values detects a switch turned off and a change of athlete filters.
      boolean wikiWasRunning = false, onlinePlacesWereRunning = false;
      boolean athletesWereRunning = false, onlyLiveUsers = false, onlyFriends = false;
      boolean onlyFriendsWereRunning = false, onlyLiveUsersWereRunning = false;
      boolean onlinePlacesRunning, athletesRunning, wikiRunning;
      // Centre of the last search of each kind. Each is reset to a fresh GeoPoint2 when that kind
      // is switched off.
      GeoPoint2 lastLocalSearch = new GeoPoint2();
      GeoPoint2 lastOnlineSearch = new GeoPoint2();
      GeoPoint2 lastAthleteSearch = new GeoPoint2();
      // Movement thresholds: a new online or athlete search starts once the centre is more than
      // 0.7 times this distance from the last search centre. Starting at 0, the first check passes
      // as soon as the centre differs from the stored position.
      double distLastOnlineSearch = 0, distLastAthleteSearch = 0;
      // Time of the last athlete load on GeoMath.now(). A value of 0 makes the time test pass at
      // the next check.
      long lastAthleteTime = 0;

      // The loop ends once stopRequested is set or debugging is enabled. The second check after
      // the sleep stops a round from running if debugging was turned on during the sleep.
      while (!stopRequested && !AppConfig.debugEnabled)
      {
        // An interrupt from stopDownloader only cuts the sleep short; the loop condition then sees
        // stopRequested.
        try { Thread.sleep(4000); } catch (InterruptedException e) {}

        if (AppConfig.debugEnabled)
          break;

          MainController main = LocationProvider.getMainController();
          // With no main controller there is no view to search around, so the round is skipped.
          // The WereRunning flags are then left unchanged.
          if (main == null)
            continue;

        // Every switch counts as off when the profile has no value for it.
        wikiRunning = recorder.getBoolean(
          "wikipediaAutomaticDownload", false);
        onlinePlacesRunning = recorder.getBoolean(
          "onlinePlacemarksAutomaticDownload", false);
        athletesRunning = recorder.getBoolean(
          "onlineAthletesDownload", false);
        onlyLiveUsers = recorder.getBoolean(
          "onlineAthletesDownloadOnlyLiveUsers", false);
        onlyFriends = recorder.getBoolean(
          "onlineAthletesDownloadOnlyFriends", false);

        if (wikiRunning)
        {
          GeoPoint2 trackOverlay = main.getTrackOverlay();
          GeoPoint2 mapOverlay = main.getMapOverlay();

          // Both points must exist, and a track overlay point of (0, 0) counts as no position yet.
          if (trackOverlay != null && mapOverlay != null &&
              (trackOverlay.latitude != 0 || trackOverlay.longitude != 0))
          {
            GeoPoint2 mapCenter = new GeoPoint2();
            // The search centre is the midpoint of the two points. For example, (48.2, 11.3) and
            // (48.0, 11.6) give (48.1, 11.45).
            mapCenter.latitude = (trackOverlay.latitude + mapOverlay.latitude) / 2;
            mapCenter.longitude = (trackOverlay.longitude + mapOverlay.longitude) / 2;

            double distFromLastSearch = GeoMath.distance(mapCenter.latitude,
              mapCenter.longitude, lastLocalSearch.latitude, lastLocalSearch.longitude);
            // A Wikipedia search runs when the centre is more than 0.7 of the finder's search
            // radius from the last one. For example, with a radius of 10 the centre must move more
            // than 7.
            if (distFromLastSearch > placeFinder.searchRadius * .7)
            {
              String lang = SessionController.getInstance().getRecorder().
                getString("wikipediaLanguage", null);
              // A configured language shorter than two characters counts as unset, and the
              // tracker's text language is used instead.
              if (lang == null || lang.length() < 2)
                lang = SessionController.getInstance().getTracker().getTextLanguage();
              placeFinder.findWikipedia(mapCenter, lang);
              // The centre is stored only when a search is started, so a map that has not moved
              // triggers no repeat download.
              lastLocalSearch = mapCenter;
            }
          }
        }
        else if (wikiWasRunning)
        {
          // Wikipedia download was just switched off, so its marks are
          // removed from the waypoint store.
          WaypointList waypoints1 = SessionController.getInstance().getStore();
          // Changes to the store are made under the store's own lock. Matches are collected first
          // and removed afterwards, so the loop never iterates a list that is changing.
          // removeWaypoint saves nothing for placemarks.
          synchronized (waypoints1)
          {
            Vector<Waypoint> victims = new Vector<>();
            for (Waypoint wp : (Iterable<Waypoint>) waypoints1)
            {
              if (wp.type == Waypoint.PLACEMARK && wp.kind.equals("WIK"))
                victims.add(wp);
            }
            for (Waypoint wp : victims)
              waypoints1.removeWaypoint(wp);
          }
          lastLocalSearch = new GeoPoint2();
        }

        if (onlinePlacesRunning)
        {
          GeoPoint2 trackOverlay = main.getTrackOverlay();
          GeoPoint2 mapOverlay = main.getMapOverlay();

          if (trackOverlay != null && mapOverlay != null &&
              (trackOverlay.latitude != 0 || trackOverlay.longitude != 0))
          {
            GeoPoint2 mapCenter = new GeoPoint2();
            mapCenter.latitude = (trackOverlay.latitude + mapOverlay.latitude) / 2;
            mapCenter.longitude = (trackOverlay.longitude + mapOverlay.longitude) / 2;

            double distFromLastSearch = GeoMath.distance(mapCenter.latitude,
              mapCenter.longitude, lastOnlineSearch.latitude, lastOnlineSearch.longitude);
            // The previous result spread is the yardstick here, not a fixed radius. For example,
            // after results reaching 5000 from the centre, the centre must move more than 3500
            // before the next query.
            if (distFromLastSearch > (distLastOnlineSearch * 0.7))
            {
              // Span of the visible area in degrees, at least 0.2 each way.
              double maxDegrees = trackOverlay.latitude - mapOverlay.latitude,
                     smallestDegrees = mapOverlay.longitude - trackOverlay.longitude;

              // A negative span, from points given in the other order, is also raised to 0.2.
              if (maxDegrees < 0.2)
                maxDegrees = 0.2;
              if (smallestDegrees < 0.2)
                smallestDegrees = 0.2;

              // The query box extends the rectangle between the two points by one span on every
              // side. For example, (48.2, 11.3) and (48.0, 11.6) give spans 0.2 and 0.3 and a box
              // of 47.8 to 48.4 latitude and 11.0 to 11.9 longitude.
              double minlat = mapOverlay.latitude - maxDegrees;
              double minlng = trackOverlay.longitude - smallestDegrees;
              double maxlat = trackOverlay.latitude + maxDegrees;
              double maxlng = mapOverlay.longitude + smallestDegrees;

              // m is derived from the four bounds: each is scaled and truncated to int, the
              // results are summed in pairs, and the two sums are XORed. It is sent as the m
              // parameter.
              int m = ((int)(237.2347 * minlat) + (int)(1.67527 * minlng)) ^
                      ((int)(303.654834 * maxlat) + (int)(56.8654 * maxlng));

              UserProfile account = SessionController.getInstance().getRecorder();
              // The box follows FIND_PLACES_URL as minlng,minlat,maxlng,maxlat, followed by m and
              // the account's encoded user name and password.
              String uri1 =
                PlaceFinder.FIND_PLACES_URL + UnitFormat.formatPrecise(minlng)
                + "," + UnitFormat.formatPrecise(minlat) + ","
                + UnitFormat.formatPrecise(maxlng) + ","
                + UnitFormat.formatPrecise(maxlat) + "&m=" + m
                + "&usr=" + account.getEncodedUserName()
                + "&pwd=" + account.getEncodedPassword();

              // Publish progress.
              placeFinder.settings.setPercent(10);

              // distLastOnlineSearch will be set to the furthest distance from
              // the center of the map of any element returned from this query:
              distLastOnlineSearch = 0;

              // Without an HTTP client no request is made, but the fallback below still sets the
              // threshold and the search centre.
              if (placeFinder.httpClient != null)
              {
                String xmlRet =
                  placeFinder.httpClient.requestWithQuery(uri1);

                // Publish progress.
                placeFinder.settings.setPercent(60);

                // A reply starting with ERROR: is not parsed. The text after the six-character
                // prefix becomes the error message, and progress is set to complete.
                if (xmlRet.startsWith("ERROR:"))
                {
                  xmlRet = xmlRet.substring(6);
                  placeFinder.errorMessage =
                    Translations.getLine(508) + ": " + xmlRet;
                  placeFinder.settings.setPercent(100);
                }
                else
                {
                  Reader reader = new StringReader(xmlRet);
                  XmlElement parser = new XmlElement();
                  boolean parsed = true;
                  try
                  {
                    // A parse failure ends this search with an error message and leaves the store
                    // untouched.
                    parser.parse(reader);
                  }
                  catch (Exception ex)
                  {
                    placeFinder.errorMessage =
                      Translations.getLine(508) + ": " + ex.getMessage();

                    placeFinder.settings.setPercent(100);

                    parsed = false;
                  }
                  if (parsed)
                  {
                    // Publish progress.
                    placeFinder.settings.setPercent(70);

                    try
                    {
                      Vector maybeWaypoints = parser.getChildren();
                      WaypointList waypoints2 = SessionController.getInstance().
                        getStore();

                      // Old online placemarks are removed only after the reply has parsed, so an
                      // error reply or parse failure keeps the previous marks.
                      synchronized (waypoints2)
                      {
                        // Identify and queue previously populated waypoints for
                        // removal; Wikipedia marks are kept.
                        Vector victims = new Vector();
                        Iterator wi = waypoints2.iterator();
                        while (wi.hasNext())
                        {
                          Waypoint wp = (Waypoint)wi.next();
                          if (wp.type == Waypoint.PLACEMARK &&
                              !"WIK".equals(wp.kind))
                          {
                            victims.add(wp);
                          }
                        }
                        wi = victims.iterator();
                        while (wi.hasNext())
                        {
                          Waypoint wp = (Waypoint)wi.next();
                          waypoints2.removeWaypoint(wp);
                        }
                      }

                      // Nothing found here: a larger move is needed before
                      // the next search.
                      if (maybeWaypoints.size() == 0)
                        distLastOnlineSearch = 10000.0;

                      // Each child element is one result. Its attributes supply name, fcl, fcode,
                      // geonameId, lat and lng.
                      Iterator i = maybeWaypoints.iterator();
                      while (i.hasNext())
                      {
                        XmlElement geoName = (XmlElement)i.next();

                        Map fields = geoName.getAttributes();

                        String name = SettingsXml.getString(
                          fields, "name");
                        if (name == null)
                          name = "";

                        String fcl = SettingsXml.getString(
                          fields, "fcl");
                        String fcode = SettingsXml.getString(
                          fields, "fcode");
                        // This is the lookup key for categoryMap; for example, fcl S and fcode HTL
                        // give S.HTL.
                        String placemarkNamespace = fcl + "." + fcode;

                        String key = SettingsXml.getString(
                          fields, "geonameId");

                        double lat = SettingsXml.getDouble(
                          fields, "lat");
                        double lng = SettingsXml.getDouble(
                          fields, "lng");

                        // Every result, including the ones skipped below, can widen
                        // distLastOnlineSearch, so it ends as the distance of the farthest result
                        // from the centre.
                        double distToWaypoint = GeoMath.distance(
                          mapCenter.latitude, mapCenter.longitude, lat, lng);
                        if (distToWaypoint > distLastOnlineSearch)
                          distLastOnlineSearch = distToWaypoint;

                        // A result with no fcl makes this comparison throw. The catch below then
                        // records the error, and the remaining results are not added.
                        if (fcl.equals("A") ||
                            fcl.equals("H"))
                        {
                          // Feature classes A and H are not added.
                        }
                        else
                        {
                          // Class P becomes PPL and class GSU keeps its own fcode. Any other class
                          // is mapped through categoryMap by its fcl.fcode key, or becomes UNK
                          // when the key is absent.
                          if (fcl.equals ("P"))
                            // All populated places share one code.
                            fcode = "PPL";
                          else if (!"GSU".equals (fcl))
                          {
                            if (placeFinder.categoryMap.containsKey
                                (placemarkNamespace))
                              fcode = (String)
                                placeFinder.categoryMap.get(placemarkNamespace);
                            else
                              fcode = "UNK";
                          }

                          // Each add takes the store lock separately, so other threads can see a
                          // partly filled set while results are being added.
                          synchronized (waypoints2)
                          {
                            Waypoint waypoint = new Waypoint();
                            waypoint.kind = fcode;
                            waypoint.type = Waypoint.PLACEMARK;
                            waypoint.name = name;
                            waypoint.key = key;
                            waypoint.position.latitude = lat;
                            waypoint.position.longitude = lng;
                            waypoints2.add(waypoint);
                          }
                        }
                      }
                      reader.close();
                    }
                    catch (Exception ex)
                    {
                      // A failure while applying results records the error and clears the
                      // threshold, so the fallback below replaces it.
                      placeFinder.errorMessage =
                        Translations.getLine(508) + ": " + ex.getMessage();
                      distLastOnlineSearch = 0;
                    }
                    // Publish progress.
                    placeFinder.settings.setPercent(100);
                  }
                }
              }
              // The threshold is still 0 after an error reply, a parse or apply failure, or a
              // missing HTTP client, and this test also fails for NaN. It then becomes half the
              // distance between the two points.
              if (!(distLastOnlineSearch > 0))
                distLastOnlineSearch = GeoMath.distance(mapOverlay.latitude,
                  mapOverlay.longitude, trackOverlay.latitude, trackOverlay.longitude) / 2;
              // The centre is recorded even when the search failed, so a retry waits for enough
              // movement.
              lastOnlineSearch = mapCenter;
            }
          }
        }
        else if (onlinePlacesWereRunning)
        {
          WaypointList waypoints1 = SessionController.getInstance().getStore();
          synchronized (waypoints1)
          {
            Vector<Waypoint> victims = new Vector<>();
            for (Waypoint wp : (Iterable<Waypoint>) waypoints1)
            {
              // Online placemarks are the placemarks whose kind is a key of reverseCategoryMap.
              if (wp.type == Waypoint.PLACEMARK && placeFinder.
                  reverseCategoryMap.containsKey(wp.kind))
              {
                victims.add(wp);
              }
            }
            for (Waypoint wp : victims)
              waypoints1.removeWaypoint(wp);
          }
          lastOnlineSearch = new GeoPoint2();
          distLastOnlineSearch = 0;
        }

        // Athletes are only reloaded once the filter settings are unchanged
        // since the last round.
        if (athletesRunning && (onlyLiveUsersWereRunning == onlyLiveUsers &&
            onlyFriendsWereRunning == onlyFriends))
        {
          GeoPoint2 trackOverlay = main.getTrackOverlay();
          GeoPoint2 mapOverlay = main.getMapOverlay();

          if (trackOverlay != null && mapOverlay != null &&
              (trackOverlay.latitude != 0 || trackOverlay.longitude != 0))
          {
            GeoPoint2 mapCenter = new GeoPoint2();
            mapCenter.latitude = (trackOverlay.latitude + mapOverlay.latitude) / 2;
            mapCenter.longitude = (trackOverlay.longitude + mapOverlay.longitude) / 2;

            double distanceFromLastSearch = GeoMath.distance(mapCenter.latitude,
              mapCenter.longitude, lastAthleteSearch.latitude, lastAthleteSearch.longitude);
            // Athletes also reload when more than 120000 has passed on GeoMath.now() since the
            // last load, even if the map has not moved.
            if (distanceFromLastSearch > (distLastAthleteSearch * .7) ||
                ((GeoMath.now() - lastAthleteTime) > 120000))
            {
              // The time is taken before loading starts, so the interval runs from the start of
              // the previous load.
              lastAthleteTime = GeoMath.now();

              double maxDegrees = trackOverlay.latitude - mapOverlay.latitude,
                     smallestDegrees = mapOverlay.longitude - trackOverlay.longitude;

              if (maxDegrees < 0.2)
                maxDegrees = 0.2;
              if (smallestDegrees < 0.2)
                smallestDegrees = 0.2;

              double minlat = mapOverlay.latitude - maxDegrees;
              double minlng = trackOverlay.longitude - smallestDegrees;
              double maxlat = trackOverlay.latitude + maxDegrees;
              double maxlng = mapOverlay.longitude + smallestDegrees;

              // The box is built as for online placemarks. The fifth argument is 60 when only live
              // users are wanted and 5000000 otherwise.
              placeFinder.loadUsers(minlat, maxlat, minlng, maxlng,
                onlyLiveUsers ? 60 : 5000000, onlyFriends);
              // Unlike the online placemark threshold, this one is always half the distance
              // between the two points, whatever the load returned.
              distLastAthleteSearch = GeoMath.distance(mapOverlay.latitude,
                mapOverlay.longitude, trackOverlay.latitude, trackOverlay.longitude) / 2;
              lastAthleteSearch = mapCenter;
            }
          }
        }
        else if (athletesWereRunning)
        {
          // This branch is also reached when athletes stay on but a filter changed this round. The
          // marks are cleared and the state is reset; next round the flags match again and a fresh
          // load uses the new filters.
          WaypointList waypoints1 = SessionController.getInstance().getStore();
          synchronized (waypoints1)
          {
            Vector<Waypoint> victims = new Vector<>();
            for (Waypoint wp : (Iterable<Waypoint>) waypoints1)
            {
              // Only ATHLETE_POI waypoints of kind USR count as downloaded athletes.
              if (wp.type == Waypoint.ATHLETE_POI && "USR".equals(wp.kind))
                victims.add(wp);
            }
            for (Waypoint wp : victims)
              waypoints1.removeWaypoint(wp);
          }
          lastAthleteSearch = new GeoPoint2();
          distLastAthleteSearch = 0;
          lastAthleteTime = 0;
        }

        // These values feed the next round's switch-off and filter-change checks.
        onlyFriendsWereRunning = onlyFriends;
        onlyLiveUsersWereRunning = onlyLiveUsers;
        wikiWasRunning = wikiRunning;
        onlinePlacesWereRunning = onlinePlacesRunning;
        athletesWereRunning = athletesRunning;
      }
        }

  /**
   * The thread starts while the object is being built, so run can begin before the constructor
   * returns.
   */
  public PlacemarkDownloader()
  {
    thread = new Thread(this);
    thread.setName("onlinePlacemarksDownloader");
    thread.start();
  }

  /**
   * Set and then cleared by WaypointList.stopDownloader, and read by the loop condition once per
   * round.
   */
  boolean stopRequested = false;

  /**
   * The running worker, which stopDownloader interrupts and joins.
   */
  Thread thread;

        }

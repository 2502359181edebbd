/*
 * Builds a route from a GPX or KML file, from a training profile's records, from a point vector or
 * from a single waypoint, then follows it while navigating. Each full constructor calls
 * computeStats, setPoints, computeDistances and computeTurns in that order: stats are taken on the
 * raw points, while remaining distances and turns use the thinned points that setPoints leaves in
 * the points field. At runtime updateProjection projects every point relative to a position, and
 * nearestSegment and getProjectedPoint read those projections. selectTurn picks the current and
 * next turn from the heading. updateTarget interpolates a timed target point and publishes it as
 * routeItem in the session waypoint store, and release withdraws it.
 */
package route;

import geo.GeoMath;
import app.geo.GeoPoint;
import app.geo.GeoPoint2;
import app.license.DistanceFormat;
import app.gpx.GpxParser;
import kml.KmlParser;
import app.session.SessionController;
import app.smoothing.AscentFilter;
import app.training2.Record;
import app.training2.TrainingProfile;
import app.waypoints.Waypoint;
import app.waypoints.WaypointList;
import xml.XmlElement;
import i18n.Translations;

import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public final class Route {

   /**
    * Speed limit for the fast path: while navigating above it, selectTurn builds an endpoint turn
    * and getProjectedPoint returns projectedPoint instead of a projected route point.
    */
   static public int fastSpeedThreshold =70;
   /**
    * Bounds of the projected points, recomputed by each effective updateProjection call.
    */
   double minX, maxX, minY, maxY;
   /**
    * Set by computeStats from the AscentFilter's ascent and descent totals, not from raw altitude
    * extremes.
    */
   private double minHeight, maxHeight;
   private int turnCount;
   /**
    * offset is added to the current point's remaining distance in getOffset; speed is compared
    * with fastSpeedThreshold and returned by updateLastDistance for endpoint turns.
    */
   double offset, speed;
   long timeoutMillis=5000;
   /**
    * When true, only points marked as turn points become turns in computeTurns, and setPoints
    * always keeps them.
    */
   boolean filterTurns=false;
   /**
    * Both are chosen by selectTurn and read by the distance, offset and index getters.
    */
   Turn currentTurn;
   Turn nextTurn;
   public boolean announceStart = false;
   public boolean startAnnounced = false;
   
   /**
    * Loads a route from a GPX or KML file in the route directory.
    */
   public Route(String id, boolean reverse) {
      GpxParser    gp;
      KmlParser    kp;
      String       path, type;

      this.id = id;
      initRouteItem();
      
      // The file name is resolved inside the session's route directory.
      path = SessionController.getInstance().getCache().routeDirectory.directoryPath+File.separatorChar+id;
      // A missing file leaves the route empty, with only error set.
      if (!DistanceFormat.fileExists(path)) {
         this.error = "File '" + path + "' does not exist";
         return;
      }
      // The extension is matched in lower case, so ".GPX" and ".Kml" are accepted too.
      type = id.toLowerCase();
      
      if (type.endsWith(".gpx")) {
         gp = new GpxParser();
         try {
            if (!gp.read(path))
               throw new java.io.IOException("no GPX data");
            this.name = gp.getName();
            if (this.name == null || this.name.length() == 0)
               this.name = this.id;
            this.description = gp.getDescription();
            // Reversing happens in place before the stats, so the lengths, distances and turns all
            // follow the reversed order.
            if (reverse)
               java.util.Collections.reverse(gp.getPoints());
            computeStats(gp.getPoints());
            setPoints(gp.getPoints());
            computeDistances();
            computeTurns();
         }
         catch (Exception ex) {
            this.error = "Failed reading data from '" + 
                          path + "':" + ex.getMessage();
         }
      } 
      else if (type.endsWith(".kml")) {
         kp = new KmlParser();
         try {
            XmlElement xmlRoot = new XmlElement();
            
            // Read and parse errors get their own message and stop before any KML interpretation.
            try {
               FileReader rd = new FileReader(path);
               try {
                  xmlRoot.parse(rd);
               }
               finally {
                  // Closing in finally releases the file even when parsing fails.
                  rd.close();
               }
            }
            catch (Exception e) {
               this.error = "Error reading route file: " + e.getMessage();
               return;
            }
            kp.parse(xmlRoot);
            this.name = kp.getName();
            if (this.name == null || this.name.length() == 0)
               this.name = this.id;
            this.description = kp.getDescription();
            this.title = kp.getTitle();
            this.author = kp.getAuthor();
            this.region = kp.getRegion();
            this.metadata = kp.getMetadata();
            if (reverse)
               Collections.reverse(kp.getPoints());
            computeStats(kp.getPoints());
            setPoints(kp.getPoints());
            computeDistances();
            computeTurns();
         }
         catch (Exception ex) {
            this.error = "Failed reading data from '" + 
                          path + "':" + ex.getMessage();
         }
      } 
      else {
         this.error = "unsupported file type";
      }
   }

   public static void deleteRoute(String route) {
      // The result of delete is ignored, so a failed deletion is silent.
      String f = (new StringBuilder()).append(SessionController.getInstance().getCache().routeDirectory.directoryPath).append(File.separatorChar).append(route).toString();
      File route_info = new File(f);
      route_info.delete();
   }

   /**
    * Waypoint that shows the interpolated target. updateTarget adds or moves it in the session
    * store, and release removes it.
    */
   Waypoint routeItem = new Waypoint();
      
   final void initRouteItem() {
      routeItem.type = 4;
      routeItem.kind = "TPA";
      routeItem.name = Translations.getLine(577);
   }
   
   /**
    * Update route target position by interpolating the recorded point times
    * against the clock. The target is cleared when it cannot be determined.
    */
   public final void updateTarget() {
      GeoPoint2 cp;
      double diff;
      int size, ctime, ptime, otime, idx, p1_otime, p2_otime, p;

      // Compute seconds difference between wpt time and local time
      ptime = ((cp=getCurrentPoint())==null?0:cp.time);
      if (ptime==0)
         recordedIndex = Integer.MIN_VALUE;
      else {
         otime = (int)(SessionController.getInstance().getSink().getTimer().getElapsedMillis()/1000);
         // The offset is scaled by 3.6 and divided by the last entry's weight, with 0 when the
         // weight is 0. For example, offset 100 and weight 10 give p = 36.
         p = SessionController.getInstance().getSink().getLastEntry().weight==0?0:(int)(offset*3.6/SessionController.getInstance().getSink().getLastEntry().weight);
         // Example: point time 600 s, elapsed 500 s and p 36 give 600 - 536 = 64.
         recordedIndex = ptime - (otime+p);
      }
      
      // Interpolation needs at least three points. With fewer, the target is cleared and the
      // distance becomes unknown (MAX_VALUE).
      if (points.size() < 3) {
         this.distanceToRoute = Double.MAX_VALUE;
         target = new GeoPoint2();
      }
      else {
         size = points.size();
         ctime = (int)(SessionController.getInstance().getSink().getTimer().getElapsedMillis()/1000);
         if (ctime==0) {
            this.distanceToRoute = Double.MAX_VALUE;
            target = new GeoPoint2();
         }
         else {
            idx = -1;
            p2_otime = p1_otime = 0;
            
            // First look ahead starting at last known position
            for (int i=index; i+1<size; i++) {
               p1_otime = ((GeoPoint2)points.elementAt(i)).time;
               p2_otime = ((GeoPoint2)points.elementAt(i+1)).time;
               if (p2_otime==0) 
                  break;
               else if (ctime>=p1_otime && ctime<=p2_otime) {
                  idx = i;
                  break;
               }
               else if (ctime<p1_otime)
                  break;
            }
            if (idx==-1) {
               // Look backwards
               for (int i=index-1; i>=0; i--) {
                  p1_otime = ((GeoPoint2)points.elementAt(i)).time;
                  p2_otime = ((GeoPoint2)points.elementAt(i+1)).time;
                  if (p2_otime==0) 
                     break;
                  else if (ctime>=p1_otime && ctime<=p2_otime) {
                     idx = i;
                     break;
                  }
                  else if (ctime>p2_otime)
                     break;
               }
            }
            if (idx==-1) {
               // Could not determine the index
               this.distanceToRoute = Double.MAX_VALUE;
               target = new GeoPoint2();
            }
            else {
               // Fraction of the way between the bracketing points. For example, clock 130 between
               // times 100 and 160 gives 0.5.
               diff = (double)(ctime-p1_otime) / (double)(p2_otime-p1_otime);
               GeoPoint2 p1 = (GeoPoint2)points.elementAt(idx);
               GeoPoint2 p2 = (GeoPoint2)points.elementAt(idx+1);
               target = new GeoPoint2();
               target.longitude = p1.longitude+(p2.longitude-p1.longitude)*diff;
               target.latitude = p1.latitude+(p2.latitude-p1.latitude)*diff;

               // Interpolated remaining distance, relative to the current offset
               double d1 = getCumulativeDistance(idx);
               double d2 = getCumulativeDistance(idx+1);
               // Cumulative distances hold what remains to the route end. With d1 = 1000, d2 = 800
               // and diff 0.25, this gives 800 + 0.75 * 200 = 950 before the offset is subtracted.
               distanceToRoute = d2 + (1-diff) * (d1-d2) - getOffset();
            }
         }
         
      }
      
      // Make waypoint based on target position, or remove it if target position is (0,0)
      WaypointList wl = SessionController.getInstance().getStore();
      
      // A target at longitude and latitude 0 counts as no target, so the waypoint is withdrawn.
      // Otherwise it is moved and added once; the contains check under the store lock prevents
      // duplicates.
      if (target.longitude==0 && target.latitude==0) {
         synchronized (wl) {
            if (wl.contains(routeItem)) {
               wl.removeWaypoint(routeItem);
            }
         }
      }
      else {
         this.routeItem.position = target;
         this.routeItem.clearCache();
         synchronized (wl) {
            if (!wl.contains(routeItem)) {
               wl.add(routeItem);
            }
         }
      }
   }
   
   /**
    * Adds the remaining distance at the current index to offset. An index outside the array adds
    * 0, as does a missing array.
    */
   public final double getOffset() {
      return offset+ (cumulativeDistances==null || 
                      index<0 || index>=cumulativeDistances.length?0d:cumulativeDistances[index]);
   }
   
   /**
    * Subtracted from the bearing in selectTurn before the heading difference is judged.
    */
   double headingOffset = 0d;

   /**
    * Smallest absolute turn angle that computeTurns accepts: 30 by default, 12 for routes built
    * with turnsOnly.
    */
   private int turnThreshold = 30;
   /**
    * index is the current point. lastIndex is compared with searchStart to decide whether
    * selectTurn must search again.
    */
   int index = 0, lastIndex=-1;
   int searchStart = 0;

   boolean navigating = false;
   int offRouteCount = 0;
   
   /**
    * Returns the current turn's angle, or 0 when no turn applies. It takes one of three branches:
    * the fast navigation path, clearing when far from the turn and heading away, or searching the
    * precomputed turns.
    */
   public final int selectTurn(GeoPoint2 current, double bearing) {
      Turn nextGoodTurn = null;
      Iterator i;
      int offset;
      
      // Folds the heading difference into 0..180. For example, bearing 350 and headingOffset 10
      // give 340, which becomes -20 and then 20.
      offset = (int)bearing - (int)headingOffset;
      if (offset>180)
         offset -= 360;
      if (offset<-180)
         offset += 360;
      offset = Math.abs(offset);
      
      if (navigating && speed > fastSpeedThreshold) {
         
         // A heading off by more than 80 degrees, or an off-route count below 50, yields no turn
         // on the fast path.
         if (offset > 80 || offRouteCount < 50) {
            currentTurn = null;
            nextTurn = null;
         }
         else {
            int lastTurnIndex;
            lastTurnIndex = currentTurn==null?-1:currentTurn.pointIndex;
            currentTurn = null;
            nextTurn = null;
            if (index+1<points.size()) {
               currentTurn = new Turn();
               currentTurn.pointIndex = index;
               currentTurn.isEndpoint = true;
               GeoPoint2 current0 = currentPoint, next;
               int j = index;
               // Picks the first point from index onward that is at least 15 m from currentPoint,
               // or the last point if none is, so the angle is not measured against a nearly
               // identical point.
               do {
                  next = (GeoPoint2)points.elementAt(j);
                  j++;
               }
               while (j<points.size() && 
                      GeoMath.distance(current0.latitude, current0.longitude, next.latitude, next.longitude)<15);
               currentTurn.offset = 
                  GeoMath.turnAngle(current, currentPoint, next);
                  
               if (!navigating && lastTurnIndex != currentTurn.pointIndex) {
                  currentTurn = null;
                  nextTurn = null;
               }
            }
         }
      }
      else if (lastDistance > 100 && offset > 80) {
         currentTurn = null;
         nextTurn = null;
      }
      else {
         int s = searchStart;
         Turn ct = null, t2, prev;
         GeoPoint2 p1, p2;
         
         // The turns are recomputed only when there is no current turn or searchStart has moved
         // since lastIndex.
         if (currentTurn==null || lastIndex != s) {
            ct = null;
            
            // The current turn is the one with the smallest point index at or after searchStart.
            for (i=turns.iterator(); i.hasNext(); ) {
               t2 = (Turn)i.next();
               if (t2.pointIndex>=s && (ct==null || t2.pointIndex<ct.pointIndex))
                  ct = t2;
            }
            if (ct!=null) {
               prev = null;
               // In the same pass, the nearest later turn becomes the next turn and the nearest
               // earlier turn becomes prev.
               for (i=turns.iterator(); i.hasNext(); ) {
                  t2 = (Turn)i.next();
                  if (t2.pointIndex > ct.pointIndex && 
                      (nextGoodTurn==null || 
                       t2.pointIndex<nextGoodTurn.pointIndex))
                     nextGoodTurn = t2;
                  if (t2.pointIndex < ct.pointIndex && 
                      (prev==null || t2.pointIndex > prev.pointIndex))
                     prev = t2;
               }
               if (prev != null) {
                  p1 = (GeoPoint2)points.elementAt(prev.pointIndex);
                  p2 = (GeoPoint2)points.elementAt(ct.pointIndex);
                  offset = (int)bearing - 
                     (int)GeoMath.headingBetween(p1, p2);
                  if (offset>180)
                     offset -= 360;
                  if (offset<-180)
                     offset += 360;
                  // If the bearing differs by more than 60 degrees from the heading between the
                  // previous turn's point and this turn's point, the turn is not treated as
                  // current.
                  if (Math.abs(offset) > 60)
                     ct = null;
               }
            }
            currentTurn = ct;
            nextTurn = ct==null?null:nextGoodTurn;
         }
      }
      return currentTurn==null?0:currentTurn.offset;
   }
   
   int lastRouteDir = 1;
   
   /**
    * An empty route yields a new point instead of failing on the index.
    */
   public final GeoPoint2 getCurrentPoint() {
      if (points.size() == 0)
         return new GeoPoint2();
      else
         return (GeoPoint2)points.elementAt(index);
   }
   
   public final int getIndex() {
      return index;
   }

   public final double getMinHeight() {
      return minHeight;
   }
   
   public final double getMaxHeight() {
      return maxHeight;
   }
   
   private String title;
   private String author;
   private String region;
   private String metadata;

   public final String getTitle() {
      return title;
   }
   
   public final String getAuthor() {
      return author;
   }
   
   public final String getRegion() {
      return region;
   }
   
   public final String getMetadata() {
      return metadata;
   }
   
   /**
    * -1 means no current turn.
    */
   public final int getTurnIndex() {
      return currentTurn==null?-1:currentTurn.pointIndex;
   }

   public final int getTurnCount() {
      return turnCount;
   }

   public final int getTurnThreshold() {
      return turnThreshold;
   }

   public final int getPointCount() {
      return points.size();
   }
   
   public final double getSpeed() {
      return speed;
   }
   
   public final double getOffsetValue() {
      return offset;
   }

   /**
    * Builds a route from the profile's records of type 2, using each record's own position object
    * as a point.
    */
   public Route(TrainingProfile profile, boolean reverse, boolean useSeconds) {
      initRouteItem();
      Vector v = new Vector();
      Record e;
      GeoPoint2 p;
      int maxSec = 0;
      
      // maxSec is the last entry's save time in seconds, the base for mirroring times on a
      // reversed route.
      if (reverse && profile.getEntries().size()>0) {
         maxSec = (int)(((Record) profile.getEntries().elementAt(
                           profile.getEntries().size()-1)).lastSaved/1000);
      }
      
      // Both the profile and its entry list are locked while iterating.
      synchronized (profile) {
         synchronized(profile.getEntries()) {
            for (Iterator i=profile.getEntries().iterator(); i.hasNext(); ) {
               e=(Record)i.next();
               // With useSeconds, every record's position time is overwritten with its save time
               // in seconds, including records that are not used as points.
               if (useSeconds) 
                  e.position.time = (int)(e.lastSaved/1000);
               
               if (e.recordType==2) {
                  if (reverse) {
                     if (useSeconds) {
                        p = e.position;
                        // Mirrors the time. For example, maxSec 3600 and time 600 give 3000, so
                        // times still increase once points are prepended.
                        p.time = maxSec-p.time;
                     }
                     v.add(0, e.position);
                  }
                  else
                     v.add(e.position);
               }
            }
         }
      }
      computeStats(v);
      setPoints(v);
      computeDistances();
      computeTurns();
   }

   public final String getError() {
      return error;
   }

   public Route(Vector points, GeoPoint2 gp, boolean turnsOnly) {
      // The id is built from the given point's coordinates; this route has no file.
      id = "<online-" + gp.longitude + "-" + gp.latitude + ">"; 
      initRouteItem();
      this.filterTurns = turnsOnly;
      
      // Without crossroads-based routing, turn marks on points are ignored.
      if (!SessionController.getInstance().getTracker().getDoCrossroadsBasedRouting())
         this.filterTurns = false;
      
      if (turnsOnly) 
         turnThreshold = 12;
      
      computeStats(points);
      this.setPoints(points);
      computeDistances();
      computeTurns();
   }
   
   /**
    * Counts marked turn points and feeds the running length with each altitude into an
    * AscentFilter. totalLength set here is the raw length, later replaced by computeDistances when
    * points exist.
    */
   private void computeStats(Vector points) {
      GeoPoint2 p, previous=null;
      double len=0;
      AscentFilter hf = new AscentFilter();
      
      turnCount = 0;
      for (Iterator i=points.iterator(); i.hasNext(); ) {
         p = (GeoPoint2)i.next();
         if (p.isTurnPoint()) 
            turnCount++;
         
         if (previous != null)
            len += previous.distanceTo(p);
         hf.addSample(len, p.altitude);

         previous = p;
      }
      minHeight = hf.ascent;
      maxHeight = hf.descent;
      totalLength = len;
   }

   public final String getDescription() {
      return description;
   }

   public final double getLength() {
      return totalLength;
   }

   /**
    * Remaining distance from a point to the route end; 0 for an index outside the array.
    */
   public final double getCumulativeDistance(int idx) {
      return cumulativeDistances==null || idx<0 || 
         idx>=cumulativeDistances.length?0d:cumulativeDistances[idx];
   }

   /**
    * Fills the remaining distance to the end of the route for each point.
    */
   final void computeDistances() {
      int size = points.size();
      GeoPoint2 next, p;
      double total;
      
      // Walks from the end backwards. For example, gaps of 100 m and 50 m give [150, 50, 0], and
      // totalLength becomes 150 m for the thinned track.
      if (size > 0) {
         cumulativeDistances = new double[size];
         next = (GeoPoint2)points.elementAt(size-1);
         total = 0;
         cumulativeDistances[size-1] = 0;
         for (int i=size-2; i>=0; i--) {
            p = (GeoPoint2)points.elementAt(i);
            total += GeoMath.distance(p.latitude, p.longitude, next.latitude, next.longitude);
            cumulativeDistances[i] = total;
            next = p;
         }
         totalLength = total;
      }
   }

   public final GeoPoint2 getFirstPoint() {
      GeoPoint2 gp;
      
      if (points.size()==0) 
         gp = new GeoPoint2();
      else
         gp = (GeoPoint2)points.elementAt(0);
      return gp;
   }

   public final GeoPoint2 getLastPoint() {
      GeoPoint2 gp;
      
      if (points.size()==0) 
         gp = new GeoPoint2();
      else
         gp = (GeoPoint2)points.elementAt(points.size()-1);
      return gp;
   }

   Waypoint userRoute;
   long lastUpdate=0L, lastTime=0L, startTime=0L;
   double lastDistance=0;
   
   /**
    * Single-point route: no stats, turns or projections are computed, and the one remaining
    * distance is 0.
    */
   public Route(Waypoint wp) {
      this.name = wp.name;
      this.description = "";
      this.points.add(wp.position);
      this.cumulativeDistances = new double[1];
      // Only waypoints of kind USR are kept as userRoute.
      if (wp.kind.equals("USR"))
         userRoute = wp;
      initRouteItem();
   }

   public final String getName() {
      return name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final boolean isNavigating() {
      return navigating;
   }

   /**
    * Thins the track into the points field. Fewer than 5 points are used as is, sharing the
    * caller's vector.
    */
   final void setPoints(Vector orig) {
      
      if (orig.size()<5) {
         this.points = orig;
         return;
      }
      
      Iterator i;
      GeoPoint2 first=new GeoPoint2(), prev=new GeoPoint2(), next=new GeoPoint2();
      GeoPoint ap;
      boolean add;
      int angle;
      double distance, thisDirection=0, lastDirection=0;

      points.clear();
      i = orig.iterator();
      int index= 0;
      while (i.hasNext()) {
         next = (GeoPoint2)i.next();
         index++;      
         
         // The first point is always kept and becomes the reference for distance. The second point
         // only primes prev.
         if (index == 1) {
            points.add(next);
            first = next;
         }
         if (index==2)
            prev = next;

         if (index < 3)
            continue;
         
         // Keep the previous point if it is a marked turn point (when filtering turns),
         // or if its heading change times the distance from the last kept point exceeds 1000
         add = true;
         if (filterTurns && prev.isTurnPoint())
            add = true;
         else {
            distance = GeoMath.distance(first.latitude, first.longitude, prev.latitude, prev.longitude);
            // thisDirection is the bearing of the following point as seen from the candidate.
            ap = GeoMath.relativePosition(next.longitude, next.latitude, prev.longitude, prev.latitude, 6371007d);
            thisDirection = GeoMath.bearingOf(ap);
            // Compare headings as whole degrees
            angle = Math.abs((int)lastDirection - (int)thisDirection);
            if (angle > 180)
               angle = 360 - angle;
            
            // Example: a 20 degree change 60 m from the last kept point gives 1200, so the point
            // is kept; at 40 m it gives 800 and is dropped.
            add = angle * distance > 1000;
         }
         if (add) {
            points.add(prev);
            first = prev;
            lastDirection = thisDirection;
         }
         prev = next;
      }
      
      // The final point is always appended, since at least five points reach this loop.
      if (index > 2)
         points.add(next);
   }

   /**
    * Turn-angle classes: beyond 110 degrees is large, below 60 is slight, and exceeds compares
    * with a given threshold; all use the absolute value.
    */
   public static boolean isLargeOffset(int offset) {
      return Math.abs(offset)>110;
   }
   
   public static boolean isSlightOffset(int offset) {
      return Math.abs(offset)<60;
   }
   
   public static boolean exceeds(int offset, int turnThreshold) {
      return Math.abs(offset)>turnThreshold;
   }

   /**
    * cumulativeDistances[i] is the distance from point i to the end of the thinned track.
    */
   double totalLength, cumulativeDistances[] = new double[0];
   
   String id, name, description, error;

   Vector points = new Vector();

   // Projected points, filled by updateProjection
   GeoPoint projectedPoints[] = new GeoPoint[0];
   
   /**
    * Reference point for the 15 m look-ahead on selectTurn's fast path.
    */
   GeoPoint2 currentPoint = new GeoPoint2();
   
   /**
    * Returned instead of a route projection while navigating above fastSpeedThreshold.
    */
   GeoPoint projectedPoint = new GeoPoint();
   /**
    * Accepted turns from computeTurns. selectTurn scans all of them, so their order does not
    * affect which turn is chosen.
    */
   Vector turns = new Vector();
   
   /**
    * Returns the end index of the segment closest to pos, or 0 with fewer than two points.
    * Requires updateProjection to have filled projectedPoints, since pos is projected relative to
    * the same origin, position.
    */
   public final int nearestSegment(GeoPoint2 pos) {
      GeoPoint p3;
      double d, min;
      int i, minIdx = 0;
      
      // Find the segment closest to the projected position
      min = Double.MAX_VALUE;
      p3 = (GeoPoint)GeoMath.relativePosition(pos.longitude, pos.latitude, position.longitude, position.latitude, 6371007d);
	  for (i=1; i<points.size(); i++) {
		  d = GeoMath.distanceToSegment(
				  projectedPoints[i-1].x, projectedPoints[i-1].y, 
				  projectedPoints[i].x, projectedPoints[i].y, 
				  p3.x, p3.y, pos,
				  (GeoPoint2)points.elementAt(i-1),
				  (GeoPoint2)points.elementAt(i));
		  if (d < min) {
			  min = d;
			  minIdx = i;
		  }
	  }
      return minIdx;
   }
      
   /**
    * Origin of the current projections, set by updateProjection.
    */
   GeoPoint2 position = new GeoPoint2();
   
   public final synchronized void updateProjection(GeoPoint2 pos, boolean force) {
      GeoPoint ap;
      GeoPoint2 gp;
      int i;
         
      // Work is skipped unless forced or the position has changed.
      if (projectedPoints==null || force || 
          pos.longitude != position.longitude || pos.latitude != position.latitude) {
         minX = minY = Double.MAX_VALUE;
         maxX = maxY = -Double.MAX_VALUE;
         if (projectedPoints.length == 0)
            projectedPoints = new GeoPoint[getPointCount()];
         // Readers of the projected points lock the same array
         synchronized (projectedPoints) {
            i = 0;
            for (Iterator ipp = points.iterator(); ipp.hasNext(); i++) {
               gp = (GeoPoint2)ipp.next();
               // Each point is projected relative to pos, and the bounds are widened to include
               // it.
               ap = GeoMath.relativePosition(gp.longitude, gp.latitude, pos.longitude, pos.latitude, 6371007d);
                  
               if (ap.x < minX)
                  minX = ap.x;
               if (ap.x > maxX)
                  maxX = ap.x;
               if (ap.y < minY)
                  minY = ap.y;
               if (ap.y > maxY)
                  maxY = ap.y;
                  
               projectedPoints[i] = ap;
            }
         }
         // Stored last, so nearestSegment projects against the origin the array was built for.
         position = pos;
      }
   }

   final void computeTurns() {
      GeoPoint2 point, p, next, stored;
      int offset, j, k;
      Turn turn;
      int prev, nextI;
      Iterator ip;
      Vector candidates = new Vector();
      boolean val;

      j = -1;
      for (ip=points.iterator(); ip.hasNext(); ) {
         point = (GeoPoint2)ip.next();
         j++;
         
         // Walk back over the points within 35 meters; the neighbour is always taken
         p = new GeoPoint2();
         p.latitude = Double.MAX_VALUE;
         prev = -1;
         for (k=j-1; k>=0; k--) {
            stored = (GeoPoint2)points.elementAt(k);
            if (GeoMath.distance(point.latitude, point.longitude, stored.latitude, stored.longitude)<35 ||
                prev==-1) {
               prev = k;
               p = stored;
            }
            else
               break;
         }
         if (p.latitude != Double.MAX_VALUE) {
            next = new GeoPoint2();
            next.latitude = Double.MAX_VALUE;
            nextI = -1;
            // The same walk goes forward, so the last point is never a turn either.
            for (k=j+1; k<points.size(); k++) {
               stored = (GeoPoint2)points.elementAt(k);
               if (GeoMath.distance(point.latitude, point.longitude, stored.latitude, stored.longitude)<35 ||
                   nextI == -1) {
                  nextI = k;
                  next = stored;
               }
               else
                  break;
            }
            if (next.latitude != Double.MAX_VALUE) {
               offset = GeoMath.turnAngle(p, point, next);
               
               // Under filtering, only marked points qualify. Any candidate must turn by more than
               // turnThreshold in absolute value.
               val = !filterTurns || point.isTurnPoint();
               if (val && exceeds(offset, turnThreshold)) {
                  turn = new Turn();
                  turn.offset = offset;
                  turn.pointIndex = j;
                  turn.previousIndex = prev;
                  turn.nextIndex = nextI;
         
                  candidates.add(turn);
               }
            }
         }
      }
      
      Turn ret;
      
      // Candidates are ranked by TurnComparator before the greedy selection.
      Collections.sort(candidates, new TurnComparator(this));

      // Drop turns whose point lies within the span of an already accepted turn
      boolean exclude[] = new boolean[points.size()];
      
      for (ip=candidates.iterator(); ip.hasNext(); ) {
         ret = (Turn)ip.next();
         
         if (!exclude[ret.pointIndex]) {
            for (j=ret.previousIndex+1; j<ret.nextIndex; j++)
               exclude[j] = true;
            
            turns.add(ret);
         }
      }
      
   }

   /**
    * Outside the fast path, this reads the projection of the current index under the array lock,
    * so updateProjection must have run.
    */
   public final GeoPoint getProjectedPoint() {
      GeoPoint p;
      
      if (points.size()==0)
         p = new GeoPoint();
      else {
         if (navigating && speed>fastSpeedThreshold)
            p = projectedPoint;
         else
            synchronized (projectedPoints) {
               p = projectedPoints[index];
            }
      }
      return p;
   }

   /**
    * Segment distance is defined as the distance between the currently
    * applicable turn and the next turn on the route.
    */
   public final double getSegmentDistance() {
      if (currentTurn!=null && nextTurn!=null) {
         GeoPoint2 p1 = (GeoPoint2)points.elementAt(currentTurn.pointIndex);
         GeoPoint2 p2 = (GeoPoint2)points.elementAt(nextTurn.pointIndex);
         return GeoMath.distance(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
      }
      else
         return 0d;
   }
   
   /**
    * Withdraws the target waypoint when the route is collected.
    */
   @Override
   public final void finalize() {
      release();
   }
   
   double distanceToRoute = Double.MAX_VALUE;
   
   public final double getDistanceToRoute() {
      return distanceToRoute;
   }
   
   /**
    * An endpoint turn returns the speed and leaves lastDistance unchanged. Otherwise lastDistance
    * becomes the distance from gp to the turn point, or 0 without a turn; selectTurn uses this
    * value.
    */
   public final double updateLastDistance(GeoPoint2 gp) {
      if (currentTurn!=null) {
         if (currentTurn.isEndpoint)
            return speed;
         else {
            GeoPoint2 p1 = (GeoPoint2)points.elementAt(currentTurn.pointIndex);
            lastDistance = GeoMath.distance(p1.latitude, p1.longitude, gp.latitude, gp.longitude);
         }
      }
      else
         lastDistance = 0;
      return lastDistance;
   }

   public final String getId() {
      return id;
   }

   public final double getMaxX() {
      return maxX;
   }
   
   public final double getMaxY() {
      return maxY;
   }
   
   public final double getMinX() {
      return minX;
   }
   
   public final double getMinY() {
      return minY;
   }

   /**
    * Angle of the upcoming turn after the current one, or 0.
    */
   public final int getTurnOffset() {
      return nextTurn!=null?nextTurn.offset:0;
   }

   public final Vector getTrack() {
      return points;
   }

   /**
    * An out-of-range index yields a new point instead of an exception.
    */
   public final GeoPoint2 getPoint(int i) {
      return i<0||i>=getPointCount()?new GeoPoint2():(GeoPoint2)points.elementAt(i);
   }

   public final GeoPoint getProjectedPointAt(int i) {
      GeoPoint p;
      
      if (i<0 || i>=getPointCount()) {
         p = new GeoPoint();
      }
      else
         synchronized (projectedPoints) {
            p = projectedPoints[i];
         }
      return p;
   }

   /**
    * @return seconds between the current point's time and the clock, or
    *         Integer.MIN_VALUE when the current point has no time
    */
   public final int getRecordedIndex() {
      return recordedIndex;
   }

   /**
    * Set by updateTarget on each call.
    */
   int recordedIndex = Integer.MIN_VALUE;
   
   boolean finished = false;
   public final boolean isFinished() {
      return finished;
   }

   /**
    * Removes the target waypoint from the store under the store lock; it does nothing when the
    * waypoint is absent.
    */
   public final void release() {
      WaypointList wl = SessionController.getInstance().getStore();
      
      synchronized (wl) {
         if (wl.contains(routeItem)) 
            wl.removeWaypoint(routeItem);
      }
   }
   
   /**
    * Last interpolated target; a fresh point when none could be found.
    */
   GeoPoint2 target = new GeoPoint2();
   
}

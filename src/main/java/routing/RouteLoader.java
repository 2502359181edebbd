package routing;

import app.account.UserProfile;
import app.session.SessionController;
import app.ui.widgets.ProgressBar;
import app.util.UnitFormat;

import geo.GeoMath;

import route.Progress;
import route.Route;

import app.geo.GeoPoint2;

import java.util.Vector;

/**
 * This class takes care of getting a new route
 *
 */
public final class RouteLoader implements Runnable {

    String vehicle = "motorcar";
    GeoPoint2 start, end;

    /**
     * Starts with its own ProgressBar. requestRoute swaps in the caller's progress bar on the
     * shared client.
     */
    RoutePlanner planner = new RoutePlanner(new ProgressBar());
    String error;
    int maxTime = 30;           // time in seconds - after this timeout period a new route shall be calculated
    double rerouteDistance = 100.0;    // in meter
    double offRouteDistance = 80.0;   // in meter

    /**
     * in case settings were changed, reload saved rerouting parameters from profile
     */
    public void loadSettings() {

        // Vehicle-specific defaults. They apply only when the profile has no matching key.
        this.maxTime = this.vehicle.equals("motorcar") ? 20 : 30;
        this.offRouteDistance = this.vehicle.equals("foot") ? 70.0 : 80.0;
        this.rerouteDistance = 100.0;

        UserProfile profile = SessionController.getInstance().getRecorder();
        // Keys are prefixed with the vehicle, e.g. "footReroutingOffrouteTimeSec". Distances are
        // read as int, so fractional metres are dropped.
        this.maxTime = profile.getInt(this.vehicle + "ReroutingOffrouteTimeSec", this.maxTime);
        this.rerouteDistance = profile.getInt(this.vehicle + "ReroutingRequiredDistanceFromLastReroutingM", (int) this.rerouteDistance);
        this.offRouteDistance = profile.getInt(this.vehicle + "ReroutingRequiredDistanceFromRouteM", (int) this.offRouteDistance);
    }

    /**
     * set start and destination and get a route between them
     *
     * @return route to user's destination, null on failures
     */
    public Route requestRoute(GeoPoint2 pos, GeoPoint2 dest, ProgressBar progress) {
        // Coordinates are copied, so later changes to pos or dest do not move the stored start or
        // end.
        this.start = new GeoPoint2();
        this.start.latitude = pos.latitude;
        this.start.longitude = pos.longitude;
        this.end = new GeoPoint2();
        this.end.latitude = dest.latitude;
        this.end.longitude = dest.longitude;

        this.planner.client.setProgress(progress);

        return this.computeRoute();
    }

    /**
     * C'tor: get routing settings for this session (from user profile)
     */
    public RouteLoader() {
        // Loads settings for the default vehicle "motorcar". setVehicle reloads them for another
        // vehicle.
        this.loadSettings();
    }

    /**
     * get off-route timeout in seconds
     */
    public int getMaxTime() {
        return this.maxTime;
    }

    /**
     * check whether the current position is farther than the rerouting distance from the route start
     *
     * @return true if a new route should be calculated
     */
    public boolean isOffRoute() {
        GeoPoint2 curPos;
        // A lat or lon of exactly 0.0 counts as "no route". A start on the equator or the prime
        // meridian therefore never triggers rerouting.
        if (this.start == null || this.start.latitude == 0.0 || this.start.longitude == 0.0) {
            // route was not calculated before or is empty
            return false;
        }
        else {
            curPos = SessionController.getInstance().getLocationSource().getPosition();
            // Measures from the route start, not from the nearest point on the route.
            if (GeoMath.distance(this.start.latitude, this.start.longitude, curPos.latitude, curPos.longitude) <= this.rerouteDistance) {
                // route is still valid, no new calc needed
                return false;
            }
        }
        return true;
    }

    /**
     * check whether the current route value exceeds the off-route distance limit
     *
     * @return true if rerouting is required
     */
    public boolean isTooSlow() {
        return SessionController.getInstance().getCache().getRoute().getSpeed() > this.offRouteDistance;
    }

    /**
     * synchronous query of the route calculation service
     *
     * @return route if everything okay, null on failures
     */
    public Route computeRoute() {
        synchronized(this) {
            // return a route object
            Route route;

            // do URL request
            String response = this.planner.fetchRoute(this.start, this.end, this.vehicle, this.vehicle.equals("motorcar"));
            // Client-level failures get a generic message. A service reply starting with "ERROR"
            // is kept verbatim below.
            if (response.startsWith("ERROR:")) {
                this.error = "ERROR: cannot get route - unknown error";
                return null;
            }

            // here response has valid contents
            response = response.trim();
            if (response.startsWith("ERROR")) {
                this.error = response;
                return null;
            }
            else {
                String[] nodeList = UnitFormat.split(response, '\n');
                // Fewer than three lines is treated as no route.
                if (nodeList.length < 3) {
                    this.error = "ERROR: route contains no nodes";
                    return null;
                }
                Vector nodes = new Vector();
                // Each line is "lat,lon,type,elevation". Lines with fewer than four fields are
                // skipped, and a type that fails to parse skips that line silently.
                for (String line : nodeList) {
                    String[] fields = UnitFormat.split(line, ',');
                    try {
                        if (fields.length >= 4) {
                            GeoPoint2 wp = new GeoPoint2();
                            wp.latitude = UnitFormat.parseDoubleOrZero(fields[0]);
                            wp.longitude = UnitFormat.parseDoubleOrZero(fields[1]);
                            wp.quality = (byte) Integer.parseInt(fields[2]);    // type
                            wp.altitude = UnitFormat.parseDoubleOrZero(fields[3]);
                            // The first coordinate out of range ends the node list, and all later
                            // lines are dropped. For example, "90.0,10.0,1,0" stops parsing.
                            if (wp.latitude >= 85.0 || wp.latitude <= -85.0 || wp.longitude >= 180.0 || wp.longitude <= -180.0) {
                                break;
                            } else {
                                nodes.add(wp);
                            }
                        }
                    } catch (Exception ex) {
                        // ignore fault
                    }
                }
                // The route is built even when every line was filtered out, leaving nodes empty.
                route = new Route(nodes, this.end, true);
            }
            return route;
        }
    }

    /**
     * recalculate the route from the current position in a background thread
     */
    public synchronized void startAsync() {
        // A destination coordinate of 0.0 is treated as unset.
        if (this.end.latitude == 0.0 || this.end.longitude == 0.0) {
            // no destination was set so far - ignore it
            return;
        }

        // execute async route recalulation;
        GeoPoint2 curPos = SessionController.getInstance().getLocationSource().getPosition();

        // new route starts at current position
        this.start = new GeoPoint2();
        // The start moves to the current position before the thread calls computeRoute.
        this.start.latitude = curPos.latitude;
        this.start.longitude = curPos.longitude;

        (new Thread(this)).start();
    }

    /**
     * reset the progress of the route request
     */
    public void cancel() {
        // Only resets the client's progress; no flag is set here.
        this.planner.client.resetProgress();
    }

    /**
     * set vehicle type and reload its rerouting parameters from profile
     */
    public void setVehicle(String value) {
        // Settings are reloaded because both the profile keys and the defaults depend on the
        // vehicle.
        this.vehicle = value;
        this.loadSettings();
    }

    /**
     * @return reason of route generation error
     */
    public String getError() {
        // Not cleared by a later successful computeRoute.
        return this.error;
    }

    /**
     * thread interface - fetch new route in background thread
     * apply it to progress
     */
    public void run() {
        Route route = this.computeRoute();
        if (route != null) {
            Progress cache = SessionController.getInstance().getCache();
            // A result whose ID differs from the current route's is discarded.
            if (cache.getRoute().getId().equals(route.getId())) {
                // only apply new route if its ID equals id of current route
                cache.setRoute(route);
            }
        }
    }
}

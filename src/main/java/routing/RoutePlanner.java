package routing;

import app.session.SessionController;
import app.ui.widgets.ProgressListener;
import app.upload.HttpHelper;
import app.util.UnitFormat;

import app.geo.GeoPoint2;

/**
 * get routes from the route planner service
 */
public final class RoutePlanner {

    HttpHelper client;

    public RoutePlanner(ProgressListener progressListener) {
        client = new HttpHelper(progressListener);
    }

    /**
     * @param vehicle  foot|motorcar
     * @param fastest  calculated route is optimized for fastest route (=true) or shortest route (=false)
     * @return response as returned by the rest service or "ERROR: ..." if something fails
     */
    public String fetchRoute(GeoPoint2 start, GeoPoint2 end, String vehicle, boolean fastest) {

        // Serialises requests on the shared client. In the checksum, each product is truncated to
        // int first. Example: name length 3, start 10.0/5.0, vehicle "foot", end 1.0/1.0 gives
        // (9+2372+8) ^ (44+303+56) = 2389 ^ 403 = 2246. It is sent as maxSpeed.
        synchronized (this) {

            // calculate the checksum; + binds tighter than ^
            int maxSpeed = SessionController.getInstance().getRecorder().userName.length() * 3
                    + (int) (start.latitude * 237.2347)
                    + (int) (start.longitude * 1.67527)
                    ^ vehicle.length() * 11
                    + (int) (end.latitude * 303.654834)
                    + (int) (end.longitude * 56.8654);

            // encode params
            String query = "usr=" + SessionController.getInstance().getRecorder().getEncodedUserName()
                    + "&flat=" + UnitFormat.formatPrecise(start.latitude)
                    + "&flon=" + UnitFormat.formatPrecise(start.longitude)
                    + "&tlat=" + UnitFormat.formatPrecise(end.latitude)
                    + "&tlon=" + UnitFormat.formatPrecise(end.longitude)
                    + "&fastest=" + fastest
                    + "&maxSpeed=" + maxSpeed
                    + "&vehicle=" + vehicle;

            // The client's response is returned unchanged.
            return client.request("https://www.tracker.example/routePlanner/services/routeV3.jsp", query);
        }
    }
}

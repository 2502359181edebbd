/*
 * Posts a waypoint to a placemark service as a form body built from the recorder's encoded
 * credentials and the waypoint's name, description, key, kind and position, always marked
 * non-public. Success is judged only by whether the reply contains the "<SUCCESS/>" marker.
 */
package app.upload;

import app.session.SessionController;
import app.ui.widgets.ProgressBar;
import app.util.UnitFormat;
import app.waypoints.Waypoint;

public final class PlacemarkUploader {

    HttpHelper client = new HttpHelper(new ProgressBar());
    static final String placemarkUrl = "https://www.trail-log.example/services/uploadPlacemarkFromAppV1.jsp";

    public final boolean uploadPlacemark(Waypoint wpt) {
        String usr = "usr=" + SessionController.getInstance().getRecorder().getEncodedUserName();
        String pwd = "&pwd=" + SessionController.getInstance().getRecorder().getEncodedPassword();
        String title = "&title=" + UnitFormat.urlEncode(wpt.name);
        String description = "&description=" + UnitFormat.urlEncode(wpt.description);
        String url = "&url=" + UnitFormat.urlEncode(wpt.key);
        String kind = "&placemarkSubType=" + wpt.kind;
        String lat = "&lat=" + UnitFormat.formatPrecise(wpt.position.latitude);
        String lng = "&lng=" + UnitFormat.formatPrecise(wpt.position.longitude);
        String open = "&isPublic=false";
        String res = client.request(placemarkUrl, usr + pwd + title + description + url + kind + lat + lng + open);
        // HttpHelper reports failures as "ERROR: ..." text, which lacks the marker, so network
        // errors also yield false.
        return res != null && res.indexOf("<SUCCESS/>") >= 0;
    }
}

/*
 * Queries one of three online track services for tracks near a position, turns the XML reply into
 * DownloadableRoute entries with their distance from that position, and returns them sorted.
 * findNearbyTracks builds the URL for the chosen service, sends it through the shared HttpHelper
 * and moves the ProgressBar through fixed percentages. cancel sets a flag that findNearbyTracks
 * checks after the reply arrives and between track elements. getError returns the message left by
 * the last failure.
 */
package routing;

import app.session.SessionController;
import app.ui.widgets.ProgressBar;
import app.upload.DistanceComparator;
import app.upload.HttpHelper;
import app.upload.DownloadableRoute;
import app.util.UnitFormat;

import activity.ActivityList;

import config.AppConfig;

import geo.GeoMath;

import i18n.Translations;

import app.geo.GeoPoint2;

import xmlutil.SettingsXml;
import xml.XmlElement;

import java.io.StringReader;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

/**
 * class for searching tracks near to user's current location
 * <p>
 * supported on-line services are:
 * <p>
 * - the app's own track service
 * <p>
 * - outdooractive
 * <p>
 * - gpsies.com
 */
public final class TrackSearch {

    /**
     * Base request for the own service; findNearbyTracks appends the lat, lng and sport parameters
     * to it.
     */
    static final String CLOSEBY_URL;

    static {
        String appName = AppConfig.appName;
        CLOSEBY_URL = "https://www.tracker.example/services/findClosebyRoutes.jsp?max=100&";
    }

    ProgressBar progressListener;
    /**
     * Set by cancel and never cleared, so once it is set, each later search on this instance stops
     * with null when a reply arrives.
     */
    boolean cancelled = false;
    /**
     * Stays null until a failure, and a later successful search does not reset it.
     */
    String errorMessage;
    HttpHelper httpClient;

    public TrackSearch(ProgressBar progressListener) {
        this.progressListener = progressListener;
        this.httpClient = new HttpHelper(progressListener);
    }

    /**
     * find tracks near to given position.
     *
     * @param pos              current position
     * @param sportName        current sport activity name
     * @param serviceType      service to be used: 1 = own service, 4 = outdooractive, otherwise gpsies.com
     * @return null on error or cancellation, in case of error the message can be queried with getError()
     */
    public Vector findNearbyTracks(GeoPoint2 pos, String sportName, int serviceType) {

        // Returned empty, not null, when a service has no matching activity type; errors and
        // cancellation return null instead.
        Vector result = new Vector();
        StringBuilder req = new StringBuilder();

        // compose request for query data from service
        if (serviceType == 1) {
            req.append(CLOSEBY_URL).append("lat=").append(UnitFormat.formatPrecise(pos.latitude))
                    .append("&lng=").append(UnitFormat.formatPrecise(pos.longitude))
                    .append("&sport=");

            req.append(UnitFormat.urlEncode(sportName));

        } else {
            // The other services need their own category for the sport: getGroup supplies it for
            // service 4 and getType for gpsies.
            ActivityList sportActs = SessionController.getInstance().getSensorHub();
            if (serviceType == 4) {
                String actType = sportActs.getGroup(sportName);
                if (actType == null) {
                    // no matching activity type for this service
                    return result;
                }
                // Service 4 takes the coordinates as one comma-separated location value, with the
                // radius and limit fixed in the URL.
                req.append("https://www.outdooractive.com/api/project/api-dev-oa/nearby/tour?sortby=distance&radius=100000&limit=100&key=YOUR_OUTDOORACTIVE_API_KEY&location=")
                        .append(UnitFormat.formatPrecise(pos.latitude)).append(",").append(UnitFormat.formatPrecise(pos.longitude))
                        .append("&sport=");

                req.append(UnitFormat.urlEncode(actType));
            }
            else {
                // gpsies.com
                String actType = sportActs.getType(sportName);
                if (actType == null) {
                    // no matching activity type for this service
                    return result;
                }
                req.append("https://www.gpsies.com/api.do?key=YOUR_GPSIES_API_KEY&filetype=kml&gpsiesXml=searchByCoords&perimeter=80&limit=100&device=Tracker&lat=")
                        .append(UnitFormat.formatPrecise(pos.latitude)).append("&lon=").append(UnitFormat.formatPrecise(pos.longitude))
                        .append("&trackTypes=");

                req.append(UnitFormat.urlEncode(actType));
            }
        }

        progressListener.setPercent(10);
        if (this.httpClient == null) {
            return result;
        }

        // do URL request
        String response;
        // Service 4 sends the full URL with a null query, while the others use requestWithQuery;
        // in both cases a reply that begins with "ERROR:" counts as a failure.
        if (serviceType == 4) {
            response = httpClient.request(req.toString(), null);
        }
        else {
            response = httpClient.requestWithQuery(req.toString());
        }

        progressListener.setPercent(60);
        // substring(6) drops the six-character "ERROR:" prefix, so the reply "ERROR:timeout"
        // becomes a message ending in ": timeout".
        if (response.startsWith("ERROR:")) {
            // error occured
            this.errorMessage = Translations.getLine(508) + ": " + response.substring(6);
            progressListener.setPercent(100);
            return null;
        }
        else if (this.cancelled) {
            return null;
        }

        // parse response as XML document
        response = response.replace("gpsies>", "trackList>").
                replace("<![CDATA[]]>", "");    // rename root element and drop empty CDATA sections

        // Input that is not valid XML ends the search with null, leaves an error message and fills
        // the bar.
        StringReader sr = new StringReader(response);
        XmlElement trackList = new XmlElement();
        try {
            trackList.parse(sr);
        }
        catch (Exception ex) {
            // not valid XML received
            this.errorMessage = Translations.getLine(508) + ": " + ex.getMessage();
            progressListener.setPercent(100);
            return null;
        }

        progressListener.setPercent(70);

        try {
            // Only direct "track" children of "tracks" become results; a reply with no "tracks"
            // element gives an empty vector, not an error.
            XmlElement serviceData = trackList.child("tracks");
            if (serviceData != null) {
                for (XmlElement trackElem : (Vector<XmlElement>) serviceData.getChildren()) {
                    if (this.cancelled) {
                        break;
                    }
                    else if (!trackElem.getName().equals("track")) {
                        // ignore all other elements
                        continue;
                    }

                    // Each track's fields come from its attributes, not from child elements.
                    Map data = trackElem.getAttributes();

                    DownloadableRoute trackInfo = new DownloadableRoute();
                    trackInfo.name = SettingsXml.getString(data, "title");
                    trackInfo.description = SettingsXml.getString(data, "description");
                    trackInfo.link = SettingsXml.getString(data, "downloadLink");
                    trackInfo.position.latitude = SettingsXml.getDouble(data, "startPointLat");
                    trackInfo.position.longitude = SettingsXml.getDouble(data, "startPointLon");
                    trackInfo.length = SettingsXml.getDouble(data, "trackLengthM");
                    // Distance runs from the search position to the track's start point and is
                    // stored on the entry for the final ordering.
                    trackInfo.distance = GeoMath.distance(pos.latitude, pos.longitude, trackInfo.position.latitude, trackInfo.position.longitude);

                    result.add(trackInfo);
                }
            }
        }
        catch (Exception ex) {
            // something wrong with received data
            this.errorMessage = Translations.getLine(508) + ": " + ex.getMessage();
            progressListener.setPercent(100);
            return null;
        }

        // The reader is closed only on this success path; the early returns above leave it open.
        sr.close();
        progressListener.setPercent(95);

        // Sorts in place with DistanceComparator before the vector is returned.
        Collections.sort(result, new DistanceComparator());
        progressListener.setPercent(100);

        return result;
    }

    /**
     * Also swaps in a fresh ProgressBar, so later percent updates from a running search no longer
     * reach the caller's bar; the HttpHelper keeps the original listener.
     */
    public void cancel() {
        this.cancelled = true;
        this.progressListener = new ProgressBar();
    }

    /**
     * Returns the message from the most recent failure, or null if none has occurred on this
     * instance.
     */
    public String getError() {
	    return this.errorMessage;
	}
}

package app.upload;

import app.geo.GeoPoint2;

/**
 * One hit of an online search: a route to download, a place, a Wikipedia article.
 */
public final class DownloadableRoute {

    public String name;
    public String description;
    /** the route's download address, the article's page or the place's key */
    public String link;
    public GeoPoint2 position = new GeoPoint2();
    /** metres from the position the search was made for */
    public double distance;
    /** length of a route in metres */
    public double length;
    /** similar hits counted with this one; no search answer here carries such a count */
    int count;

    public final int getCount() {
        return count;
    }
}

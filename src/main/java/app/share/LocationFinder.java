/*
 * Turns a position into a readable place name through an HTTP lookup that returns XML, and formats
 * coordinates for sharing. lookupCityName returns "City (Country)", or null when the reply cannot
 * be read. startLookup shows a progress dialog and starts a ShareTextTask, which does the lookup
 * off the UI thread, dismisses the dialog, and opens a share chooser through the static
 * appContext.
 */
package app.share;

import android.content.Context;

import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import xml.XmlElement;

import app.dialog.ProgressDialogHelper;
import app.ui.widgets.ProgressBar;
import app.upload.HttpHelper;
import app.util.UnitFormat;

import config.AppConfig;

import app.geo.GeoPoint2;

public final class LocationFinder {

    static final String LOCATION_URL;
    /**
     * English symbols force a '.' decimal point whatever the device locale. For example, 48.1 is
     * formatted as "48.100000".
     */
    static final DecimalFormat coordFormat = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.ENGLISH));
    /**
     * Must be set through setContext before startLookup, because ShareTextTask starts its chooser
     * from this context.
     */
    static Context appContext;

    public LocationFinder()
    {
    }

    public static String lookupCityName(GeoPoint2 geopoint2)
    {
        // The query adds lat= and lng= parameters, formatted with UnitFormat.formatPrecise, to
        // LOCATION_URL.
        String s = (new StringBuilder()).append(LOCATION_URL).append("lat=").append(UnitFormat.formatPrecise(geopoint2.latitude)).append("&lng=").append(UnitFormat.formatPrecise(geopoint2.longitude)).toString();
        String s1 = (new HttpHelper(new ProgressBar())).requestWithQuery(s);
        try
        {
            XmlElement xmlelement = new XmlElement();
            try
            {
                // A parse IOException is swallowed, so the attribute lookups below still run.
                xmlelement.parse(new StringReader(s1));
            }
            catch(IOException ioexception) { }
            xmlelement.child("locations");
            XmlElement location = xmlelement.child("location");
            // Any exception from reading the child element or its attributes falls through to the
            // catch block and returns null.
            return (new StringBuilder()).append(location.attribute("cityName")).append(" (").append(location.attribute("countryName")).append(")").toString();
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    public static String formatCoord(double d)
    {
        return coordFormat.format(d);
    }

    public static void setContext(Context context1)
    {
        appContext = context1;
    }

    static
    {
        String s = AppConfig.appName;
        LOCATION_URL = "https://www.trailpoint.example/services/getLocation.jsp?";
    }

    /**
     * The progress dialog shown here is dismissed by ShareTextTask on every path it takes.
     */
    public final void startLookup()
    {
        ProgressDialogHelper.showProgress();
        (new ShareTextTask(this)).start();
    }
}

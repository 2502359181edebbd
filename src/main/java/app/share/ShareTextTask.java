/*
 * Runs on its own thread to share the current position as plain text. If the location source is
 * not in state 3 or 4, it shows a message and stops. Otherwise it reads the position, resolves a
 * place name through LocationFinder, builds a live-tracking link and a Google Maps link, and
 * composes a message with the coordinates, elevation and send time. It then dismisses the progress
 * dialog that startLookup opened and offers the text through a share chooser started from
 * LocationFinder.appContext.
 */
package app.share;

import android.content.Intent;
import android.support.v4.media.l_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.zalreto.ReportFormat;
import app.dialog.ProgressDialogHelper;
import app.session.SessionController;
import app.util.UnitFormat;

import config.AppConfig;

import app.geo.GeoPoint2;

import i18n.Translations;

import app.core.ActionDispatcher;

final class ShareTextTask extends Thread {

    /**
     * Holds the finder that started this task. run reads only LocationFinder's static members.
     */
    final LocationFinder host;

    @Override
    public final void run()
    {
        String s1 = "";
        SessionController sessioncontroller = SessionController.getInstance();
        int i = sessioncontroller.getLocationSource().getState();
        // A position is used only in source state 3 or 4. Any other state dismisses the progress
        // dialog and shows a message.
        if(i != 4 && i != 3)
        {
            ProgressDialogHelper.dismissProgress();
            ActionDispatcher.getInstance().showMessage(Translations.getLine(898).replace('|', ' '), Translations.getLine(217));
            return;
        }
        String s = SessionController.getInstance().getRecorder().userName;
        GeoPoint2 location = sessioncontroller.getLocationSource().getPosition();
        // Coordinates are written as "lat,lng" with six decimals each, for example
        // "48.100000,11.500000".
        String s2 = (new StringBuilder()).append(LocationFinder.formatCoord(location.latitude)).append(",").append(LocationFinder.formatCoord(location.longitude)).toString();
        String s3 = LocationFinder.lookupCityName(location);
        // When the place lookup fails, the raw coordinate pair is used as the place name.
        if(s3 == null)
            s3 = s2;
        String mapsUrl = "";
        try
        {
            String appName = AppConfig.appName;
            // The user name is URL-encoded into the live link's path. If the encoding throws, both
            // links stay empty strings and the message is sent without them.
            String liveUrl = (new StringBuilder()).append("https://www.trailpoint.example/live/").append(URLEncoder.encode(s, "UTF-8")).append("?p=").append(LocationFinder.formatCoord(location.latitude)).append(",").append(LocationFinder.formatCoord(location.longitude)).toString();
            mapsUrl = (new StringBuilder()).append("https://maps.google.com/?q=").append(LocationFinder.formatCoord(location.latitude)).append(",").append(LocationFinder.formatCoord(location.longitude)).toString();
            s1 = liveUrl;
        }
        catch(UnsupportedEncodingException unsupportedencodingexception) { }
        String s4 = l_2.a(s, " ").append(Translations.getLine(708)).append(" ").append(s3).toString();
        StringBuilder builder = new StringBuilder();
        builder.append(s4);
        builder.append("\n");
        builder.append(s2);
        builder.append("\n");
        ReportFormat.appendLocalized(25, builder, ": ");
        String text = builder.append(UnitFormat.formatElevation(location.altitude)).append(" ").append(UnitFormat.elevationUnitLabel()).append("\n\n").append(Translations.getLine(237)).append(":\n").append(s1).append("\n\nGoogle ").append(Translations.getLine(237)).append(":\n").append(mapsUrl).append("\n\nSent ").append(UnitFormat.formatDateTime(System.currentTimeMillis(), true)).append(" from TrailPoint\n").toString();
        ProgressDialogHelper.dismissProgress();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.putExtra("android.intent.extra.SUBJECT", s4);
        intent.setType("text/plain");
        // Requires LocationFinder.setContext to have been called before startLookup.
        LocationFinder.appContext.startActivity(Intent.createChooser(intent, "Share position ..."));
    }

    ShareTextTask(LocationFinder locationfinder)
    {
        super();
        host = locationfinder;
    }
}

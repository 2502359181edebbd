/*
 * Sends periodic live-position reports by HTTP, by SMS or both, from one background thread.
 * getInstance creates the shared instance lazily; its constructor reads the configured interval
 * and starts the worker. The worker's run loop wakes every five seconds and calls pingCycle once
 * the countdown expires. pingCycle rereads the service mode from the user profile and dispatches
 * to sendSms, ping or both, each of which needs a position fix of type 3 or 4. ping fills a URL
 * template, sends it and merges the other users listed in the reply into the shared waypoint
 * store; stop ends the thread and clears the singleton.
 */
package app.tracking2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractCollection;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import modes.ModeCodec;
import types.ActivityTypes;

import app.announcer.TalkingInformationEngine;
import app.account.UserProfile;
import app.media.MusicRemote;
import app.session.SessionController;
import app.settings.AppConfiguration;
import app.share.LocationFinder;
import app.training2.Record;
import app.training2.TrainingProfile;
import app.ui.widgets.ProgressBar;
import app.upload.HttpHelper;
import app.util.UnitFormat;
import app.waypoints.Waypoint;
import route.Progress;
import config.AppConfig;
import i18n.Translations;
import app.geo.GeoPoint2;

public final class LivePinger
implements Runnable
{
  /**
   * A configured URL equal to this template is replaced by pingUrl, and the change is saved in
   * ping.
   */
  public final static String legacyPingUrl =
    "https://www.livetrack.example/services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&" +
    "spd=::spd&friends=true&time=::time&durSec=::durSec&hr=::hr&" +
    "distM=::distM&cadence=::cadence&sport=::sport&" +
    "song=::song&avgHeartRate=::avgHeartRate&avgCadence=::avgCadence&title=::title&" +
    "dop=::dop&remainingDist=::remainingDist&remainingDur=::remainingDur&activeTimeSec=::activeTimeSec&" +
    "ascent=::ascent&descent=::descent&calories=::calories";
  /**
   * Default template with ::name placeholders, used when no live-tracking URL is configured.
   */
  public final static String pingUrl =
    "https://www.livetrack.example/services/ping.jsp?" +
    "usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&" +
    "spd=::spd&friends=true&time=::time&durSec=::durSec&hr=::hr&" +
    "distM=::distM&cadence=::cadence&sport=::sport&" +
    "song=::song&" +
    "avgHeartRate=::avgHeartRate&avgCadence=::avgCadence&" +
    "title=::title&dop=::dop&remainingDist=::remainingDist&remainingDur=::remainingDur&activeTimeSec=::activeTimeSec&" +
    "ascent=::ascent&descent=::descent&calories=::calories";
  /**
   * Null until getInstance is first called, and null again after stop.
   */
  static LivePinger instance;
  /**
   * Used only for the SEND_SMS permission check; while it is null, sendSms sends without checking.
   */
  private static Activity activity;
  /**
   * Seconds between pings; a value of zero or less disables pinging in run.
   */
  int intervalSec = 0;
  /**
   * Starts at zero, so with a positive interval the first five-second wakeup already pings.
   */
  int countdownSec = 0;
  /**
   * Overwritten from the profile at the start of each pingCycle, so a value from setMode lasts
   * only until then. sendSms adds a city name only when it is 3.
   */
  int mode = 1;
  Thread worker;


  /**
   * Returns the status text of the last action performed: the result of ping for ordinal 0 or 2,
   * and the SMS result for ordinal 1.
   */
  public String pingCycle()
  {
    mode = ModeCodec.parseMode(SessionController.getInstance() .getRecorder() .getString("liveTrackingService", ModeCodec.modeName(1)));
    switch (ActivityTypes.ordinal(mode))
    {
      case 0:
        return ping(null);

      case 1:
        return sendSms();

      case 2:
        sendSms();
        return ping(null);
    }
    // Any other ordinal sends nothing and returns null.
    return null;
  }


  /**
   * Texts the user name, an optional city, the coordinates, the altitude, a link and a timestamp
   * to the configured phone. It returns a translated line when there is no usable fix, and
   * otherwise "SMS sent" or "SMS not sent".
   */
  private String sendSms()
  {
    // fix types 3 and 4 carry a usable position
    int currentFixType = SessionController.getInstance() .getLocationSource() .getState();
    if (currentFixType != 4  &&
        currentFixType != 3)
      return Translations.getLine(217);
    else
    {
      SessionController js = SessionController.getInstance();
      int fixType = js.getLocationSource() .getState();
      String result;
      if (fixType != 4  &&
          fixType != 3)
        result = Translations.getLine(217);
      else
      {
        UserProfile user = SessionController.getInstance() .getRecorder();
        String liveTrackingPhone = user .getString("liveTrackingPhone", "");
        String userName = js .getRecorder() .userName;
        GeoPoint2 point = js .getLocationSource() .getPosition();
        String pt = LocationFinder.formatCoord(point.latitude) +  "," +  LocationFinder.formatCoord(point.longitude);
        String geocode = mode == 3 ? LocationFinder.lookupCityName(point) : null;
        String url = "";

        // If encoding fails, the link stays empty but the message is still built and sent.
        try {
          url = "https://www.livetrack.example/live/" +  URLEncoder.encode(userName, "UTF-8") +  "?p=" +  LocationFinder.formatCoord(point.latitude) +  "," +  LocationFinder.formatCoord(point.longitude);
        }
        catch (UnsupportedEncodingException exc) {
        }

        // Adds a translated word and a space after the user name.
        String text =
          TrackColors.appendColorName(708,
            new StringBuilder() .append(userName) .append(" "),
            " ");
        if (geocode != null)
          text += geocode +  ": ";
        text +=
          pt  +  " Alt: "  +  UnitFormat.formatElevation(point.altitude) + UnitFormat.elevationUnitLabel() +  " "  +  Translations.getLine(237) +  ": "  +  url +  " "  +  UnitFormat.formatDateTime(System.currentTimeMillis(), true) + " TrackApp";

        result = "SMS not sent";
        // Nothing is sent without a phone number, or when an activity is set but SEND_SMS is not
        // granted.
        if (liveTrackingPhone != null  &&
            liveTrackingPhone.length() != 0)
        {
          if (activity == null  ||
              ContextCompat.checkSelfPermission(activity, android.Manifest.permission.SEND_SMS) ==
              PackageManager.PERMISSION_GRANTED)
          {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits text longer than one SMS into parts, which are sent together as
            // a multipart message.
            smsManager.sendMultipartTextMessage(liveTrackingPhone, null, smsManager.divideMessage(text), null, null);
            result = "SMS sent";
          }
        }
      }
      return result;
    }
  }


  /**
   * Returns the first reply line after markup cleanup, or a translated line for missing
   * credentials, no fix or any failure. Each user line in the reply updates a waypoint and, when
   * othersAround is given, adds a PingResult to it.
   */
  public String ping(Vector othersAround)
  {
    Progress progress = SessionController.getInstance() .getCache();
    UserProfile user = SessionController.getInstance() .getRecorder();
    String userName = user .userName;
    String password = (user) .password;
    // Missing or empty credentials end the call before any network access.
    if (userName == null  ||
        password == null  ||
        userName.length() == 0  ||
        password.length() == 0)
      return Translations.getLine(206);
    else
    {
      String userNameEncoded = (user) .getEncodedUserName();
      String passwordEncoded = (user) .getEncodedPassword();
      int fixType = SessionController.getInstance() .getLocationSource() .getState();
      if (fixType != 4  &&
          fixType != 3)
        return Translations.getLine(217);

      {
        GeoPoint2 ap = SessionController.getInstance() .getLocationSource() .getPosition();
        TrainingProfile ts = SessionController.getInstance() .getSink();
        Record entry = ts .getLastEntry();
        String result = null;

        try {
          String url = SessionController.getInstance() .getTracker() .getLiveTrackingUrl();
          if (url == null  ||
              url.length() == 0)
            url = pingUrl;
          if (legacyPingUrl .equals(url))
          {
            AppConfiguration apps5 = SessionController.getInstance() .getTracker();
            url = pingUrl;
            apps5 .setLiveTrackingUrl(url);
            SessionController.getInstance() .getTracker() .save();
          }
          // The order matters: ::u64 and ::p64 are replaced before ::u and ::p, because the
          // shorter keys are prefixes of the longer ones; otherwise ::u64 would become the user
          // name followed by "64".
          url =
            url
            .replace("::u64", userNameEncoded)
            .replace("::u", userName)
            .replace("::p64", passwordEncoded)
            .replace("::p", password)
            .replace("::u64", userNameEncoded)
            .replace("::lat", UnitFormat.formatPrecise(ap.latitude))
            .replace("::lng", UnitFormat.formatPrecise(ap.longitude))
            .replace("::alt", UnitFormat.formatPrecise(ap.altitude))
            .replace("::spd", UnitFormat.formatPrecise(entry.weight))
            .replace("::time",
              String.format("%1$tFT%1$tT",
                Calendar.getInstance()))
            .replace("::durSec", "" + (ts .getTimer() .getElapsedMillis() /  1000L))
            .replace("::cadence", String.valueOf(entry.powerTenths))
            .replace("::hr", String.valueOf(entry.calories))
            .replace("::distM", "" + (int) ts .distance)
            .replace("::title", UnitFormat.urlEncode(ts .getName2()))
            .replace("::song", UnitFormat.urlEncode(MusicRemote.getTitle()))
            .replace("::sport", UnitFormat.urlEncode((ts .getTimer() .isRunning() ? "+" : "-") +  ts .sport))
            .replace("::dop", UnitFormat.formatPrecise(entry.speedTenths))
            .replace("::avgHeartRate", UnitFormat.formatPrecise(ts .avgHeartRate))
            .replace("::avgCadence", UnitFormat.formatPrecise(ts .avgTemperature))
            .replace("::activeTimeSec", "" + (ts .activeTimeTicks / 1000L))
            .replace("::remainingDist", "" + (int) progress .getRemainingDistance())
            .replace("::remainingDur", "" + progress.getRemainingSeconds())
            .replace("::ascent", "" + (int) ts .getAscentDescent() .ascent)
            .replace("::descent", "" + (int) ts .getAscentDescent() .descent)
            .replace("::calories", "" + (int) ts .computeCalories());

          {
            // The query is sent separately from the base URL. The split happens only when '?' is
            // not the first character and at least two characters follow it; otherwise the whole
            // URL goes with an empty request.
            int i = url.indexOf('?');
            String request = "";
            if (i > 0  &&  i < url.length() - 2)
            {
              request = url.substring(i + 1);
              url = url.substring(0, i);
            }

            HttpHelper hh = new HttpHelper(new ProgressBar());
            String str = hh .request(url, request);
            if (str == null  ||  str.startsWith("ERROR:"))
              return Translations.getLine(210);
            else
            {
              // The first line becomes the result. Each further line is split at single spaces,
              // and lines with too few fields are skipped.
              String[] lines = UnitFormat.split(str, '\n');
              result = null;
              if (lines.length > 0)
                result = lines[0];
              // further lines: <user> <lat> <lng> <time> <message>
              for (i = 1; i < lines.length; i++)
              {
                String line = lines[i];
                if (line == null)
                  break;

                line = line.trim();
                if (line.length() != 0)
                {
                  // Each field ends at the next space, and msg keeps the rest with its spaces. For
                  // example, "ann 1.5 2.5 42 hi there" gives name ann, time 42 and msg "hi there".
                  int i1 = line.indexOf(' ');
                  if (i1 > 0)
                  {
                    String name = line.substring(0, i1);
                    String line2 = line.substring(i1 + 1);
                    int i2 = line2.indexOf(' ');
                    if (i2 > 0)
                    {
                      String latStr = line2.substring(0, i2);
                      String line3 = line2.substring(i2 + 1);
                      double latitude = UnitFormat.parseDoubleOrZero(latStr);
                      int i3 = line3.indexOf(' ');
                      if (i3 > 0)
                      {
                        String lngStr = line3.substring(0, i3);
                        String line4 = line3.substring(i3 + 1);
                        double longitude = UnitFormat.parseDoubleOrZero(lngStr);
                        int i4 = line4.indexOf(' ');
                        if (i4 > 0)
                        {
                          String timeStr = line4.substring(0, i4);
                          String msg = line4.substring(i4 + 1);
                          // A non-numeric time throws, which stops parsing and makes ping return
                          // the error line; users on earlier lines stay updated.
                          long time = Long.parseLong(timeStr);
                          Waypoint fr = null;
                          {
                            AbstractCollection store = SessionController.getInstance() .getStore();
                            // Holding the store's lock keeps the search and the add together. When
                            // several waypoints match, the last one found is used.
                            synchronized (store)
                            {
                              Iterator it = store.iterator();
                              while (it.hasNext())
                              {
                                Waypoint waypoint = (Waypoint) it.next();
                                if (waypoint.name .equals(name) &&
                                    waypoint.type == 4  &&
                                    waypoint.kind .equals("USR"))
                                  fr = waypoint;
                              }

                              if (fr == null)
                              {
                                // An unknown user gets a new waypoint of kind USR and type 4, so
                                // later pings find and update it instead of adding another.
                                fr = new Waypoint();
                                fr.kind = "USR";
                                fr.type = 4;
                                fr.name = name;
                                fr.key =
                                  "https://www.livetrack.example/users/" +
                                  name;
                                store .add(fr);
                              }
                            }
                            fr.position.latitude = latitude;
                            fr.position.longitude = longitude;
                          }
                          fr.description =
                            UnitFormat.formatDateTime(time, false) +  " "  +  Translations.getLine(708) +  " "  +  msg;
                          // Called after the position and description change.
                          fr .clearCache();

                          if (othersAround != null)
                          {
                            PingResult pr = new PingResult();
                            pr.user = fr;
                            pr.message = msg;
                            pr.time = time;
                            othersAround .add(pr);
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
        catch (Exception exc) {
          Log.e(AppConfig.appName, "ping", exc);
          return Translations.getLine(210);
        }

        if (result != null)
        {
          // Text between {say} and {/say} is spoken and replaces the result. For example, in "ok
          // {say}Hi{/say}", i1 is 3, so 3+5=8 starts "Hi", and i2 is 10.
          int i1 = result.indexOf("{say}");
          if (i1 >= 0)
          {
            int i2 = result.indexOf("{/say}");
            if (i2 >= 0  &&
                i2 > i1)
            {
              i1 += 5;
              result = result.substring(i1, i2);
              if (!result.isEmpty())
                TalkingInformationEngine.getInstance() .say(result, false);
            }
          }

          // An authentication marker in the reply turns the result into the same translated line
          // as missing credentials.
          int i = result.indexOf("<NOTAUTHENTICATED/>");
          if (i >= 0)
            result = Translations.getLine(206);
          // Keeps only the text after the last '>', so "<ok/> Saved" becomes "Saved".
          i = result.lastIndexOf('>');
          if (i > 0)
            result = result.substring(i + 1) .trim();
          result = result.trim();
        }
        return result;
      }
    }
  }


  /**
   * Only takes effect until the next pingCycle rereads the mode from the profile.
   */
  public void setMode(String mode)
  {
    this.mode = ModeCodec.parseMode(mode);
  }


  /**
   * Each new instance, including one created after stop, starts its own worker thread here.
   */
  LivePinger()
  {
    intervalSec = SessionController.getInstance() .getRecorder() .getInt("liveTrackingInterval", 0);
    worker = new Thread(this);
    worker .setName("pinger");
    worker .start();
  }


  /**
   * Synchronized so that concurrent first calls cannot each create a worker thread.
   */
  public synchronized static LivePinger getInstance()
  {
    if (instance == null)
      instance = new LivePinger();
    return instance;
  }


  public  static void setActivity(android.app.Activity newActivity)
  {
    activity = newActivity;
  }


  /**
   * The interrupt wakes the worker's sleep, so run returns, and join waits for that. Exceptions
   * are ignored, and the singleton is dropped so the next getInstance starts afresh.
   */
  public void stop()
  {
    try {
      if (worker != null)
      {
        worker .interrupt();
        worker .join();
      }
    }
    catch (Exception exc) {
    }
    instance = null;
  }


  public int getInterval()
  {
    return intervalSec;
  }


  /**
   * Resetting the countdown puts the next ping a full interval away, rounded up to five-second
   * steps. For example, 7 gives a ping after two wakeups, which is 10 seconds.
   */
  public void setInterval(int intervalSec)
  {
    this.intervalSec = intervalSec;
    countdownSec = intervalSec;
  }


  /**
   * Loops only while debugEnabled is false. An interrupt during the sleep is the normal way out,
   * used by stop.
   */
  @Override
  public void run()
  {
    while (true == !AppConfig.debugEnabled)
    {
      try {
        Thread.sleep(1000 * 5); }
      catch (InterruptedException exc) {
        return;
      }
      countdownSec -= 5;
      if (countdownSec <= 0  && intervalSec > 0)
      {
        pingCycle();
        countdownSec = intervalSec;
      }
    }
  }
}

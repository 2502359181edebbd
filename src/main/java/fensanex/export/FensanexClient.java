/*
 * Uploads a training as TCX to an activity API, keeping an access token and its expiry in the
 * recorder UserProfile. sync first checks the stored token with the auth endpoint. If that check
 * fails, it opens the sign-in page and waits for parseAuthRedirect to store a fresh token. It then
 * builds the TCX with TcxBuilder, posts it through postActivity and treats a reply mentioning
 * activityids as success.
 */
package fensanex.export;

import android.util.Log;

import app.account.UserProfile;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.ui.widgets.ProgressBar;
import app.upload.HttpHelper;

import config.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.browser.Browser;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public final class FensanexClient {
    /**
     * Created when the class is first loaded, so SessionController must already supply a recorder
     * profile by then, because the constructor reads the saved token from it.
     */
    private static FensanexClient instance = new FensanexClient();
    String accessToken;
    /**
     * Expiry in epoch milliseconds; 0 means no token has been stored.
     */
    long tokenExpiry;
    ProgressBar progress;


    /**
     * POSTs the TCX text and returns the reply body with every line ending in a newline, or text
     * starting with ERROR: on an IOException. The reader and the stream are closed in that order
     * even if reading fails.
     */
    private String postActivity(String url, String postData) {
        try {
            HttpPost post = new HttpPost(url);
            StringEntity se = new StringEntity(postData, HTTP.UTF_8);
            se.setContentType("application/vnd.garmin.tcx+xml;charset=UTF-8");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/vnd.garmin.tcx+xml;charset=UTF-8"));
            post.setEntity(se);


            HttpClient client = new DefaultHttpClient();

            HttpResponse response = client.execute(post);
            InputStream responseStream = response.getEntity().getContent();

            LineNumberReader reader = new LineNumberReader(new InputStreamReader(responseStream));
            try {
                StringBuilder rspDataBuilder = new StringBuilder();
                String line;
                while((line = reader.readLine()) != null){
                    rspDataBuilder.append(line);
                    rspDataBuilder.append("\n");
                }
                return rspDataBuilder.toString();
            } finally {
                reader.close();
                responseStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "ERROR: " + e.getMessage();
        }
    }

    /**
     * All four conditions must hold, so the constructor defaults of an empty token and expiry 0
     * count as unauthorized.
     */
    public final boolean isAuthorized() {
        return tokenExpiry != 0 && accessToken != null && accessToken.length() != 0 && System.currentTimeMillis() < tokenExpiry;
    }

    /**
     * Example: a redirect ending access_token=abc&expires_in=3600 stores abc and an expiry of now
     * plus 3600 seconds, then persists both so the constructor can restore them. A part with no
     * following & takes the rest of the URL. A URL without the prefix, the token or the expiry
     * returns false and changes nothing.
     */
    public final boolean parseAuthRedirect(String redirectUrl) {
        if(redirectUrl.startsWith("https://www.tracker.example/fensanex/")) {
            int pos = redirectUrl.indexOf("access_token=");
            if (pos > 0) {
                String t = redirectUrl.substring(pos + "access_token=".length());
                int pos2 = t.indexOf('&');
                if (pos2 > 0) {
                    t = t.substring(0, pos2);
                }
                pos = redirectUrl.indexOf("expires_in=");
                if (pos > 0) {
                    String d = redirectUrl.substring(pos + "expires_in=".length());
                    int pos3 = d.indexOf('&');
                    if (pos3 > 0) {
                        d = d.substring(0, pos3);
                    }
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.SECOND, Integer.parseInt(d));

                    accessToken = t;
                    tokenExpiry = c.getTimeInMillis();
                    UserProfile profile = SessionController.getInstance().getRecorder();
                    profile.setParameter("fensanexAccessToken", accessToken);
                    profile.setParameter("fensanexAccessTokenExpiryTimestamp", String.valueOf(tokenExpiry));

                    return true;
                }
            }
        }
        return false;
    }

    public final boolean sync(TrainingProfile profile, ProgressBar progress) {
        boolean tokenOk = isAuthorized();

        this.progress = progress;

        if(tokenOk) {
            // The token is accepted only when the auth endpoint's JSON has a token field longer
            // than 10 characters; a null reply or unparsable JSON falls through to the sign-in
            // flow.
            HttpHelper httpClientCheck = new HttpHelper(new ProgressBar());
            String str = httpClientCheck.request("https://api.fensanex.com/v1/auth/" + accessToken, null);
            boolean checkOk = false;
            if(str != null) {
                try {
                    JSONObject json = new JSONObject(str);

                    String token = json.getString("token");
    
                    checkOk = token != null && token.length() > 10;
                }
                catch(JSONException ex) {
                    // ignore
                }
            }

            if(!checkOk)
                tokenOk = false;
        }

        if(!tokenOk) {
            int iterations = 0;
            String redirectUrl = "https://secure.fensanex.com/oauth2/authenticate?response_type=token&client_id=YOUR_CLIENT_ID&secret=YOUR_CLIENT_SECRET&redirect_uri=https://www.tracker.example/fensanex/";
            
            // Polls isAuthorized every 500 ms and gives up after 120 waits, about 60 seconds. It
            // stops sooner once parseAuthRedirect has stored a valid token.
            Browser.open(redirectUrl, true);

            // wait for return and 60s timeout
            while(!isAuthorized()) {
                if(iterations >= 120)
                   break;

               iterations += 1;

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) { }
            }
        }

        if(!isAuthorized())
            return false;


        // Progress goes to 20 after authorization, 50 once the TCX is built and 100 after the
        // upload returns.
        progress.setPercent(20);

        // nothing to upload counts as success
        if(profile.isManualOnly() || profile.getEntries().size() < 10 || profile.getStartEntry() == null)
            return true;

        TcxBuilder tcxWriter = new TcxBuilder();
        String postData = tcxWriter.toXmlString(profile);

        if(postData.startsWith("ERROR"))
            return false;

        // A build that wrote no trackpoints, for example because every entry is a non-track
        // record, counts as nothing to upload.
        if(tcxWriter.getTrackpointCount() == 0)
            return true;


        progress.setPercent(50);

        Log.d(AppConfig.appName, "access_code set");

        String response = null;
        String url = "https://api.fensanex.com/v1/my/activities?access_token=" + accessToken;
        HashMap headers = new HashMap();
        response = postActivity(url, postData);


        progress.setPercent(100);

        Log.d(AppConfig.appName, "response " + response);

        // Success depends only on the reply containing activityids in any letter case; an ERROR:
        // reply from postActivity normally lacks it and yields false.
        if(response != null && response.toLowerCase(Locale.ENGLISH).contains("activityids"))
            return true;
        else
            return false;
    }

    public static FensanexClient getInstance() {
        return instance;
    }

    /**
     * Restores the saved token and expiry with defaults of an empty string and 0, so a fresh
     * profile starts unauthorized.
     */
    private FensanexClient() {
        UserProfile profile = SessionController.getInstance().getRecorder();
        accessToken = profile.getString("fensanexAccessToken", "");
        tokenExpiry = profile.getLong("fensanexAccessTokenExpiryTimestamp", 0);
    }
}

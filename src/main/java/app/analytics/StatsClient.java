/*
 * Collects call and error counts per service and operation in a JSON-style container and posts
 * them as JSON over HTTPS to a remote entries endpoint. Callers use the single instance: countCall
 * increments a counter, starts a five-minute flush timer when none exists and flushes early
 * whenever the call total since the last successful post reaches a doubling threshold, while
 * countError only adds to the error tally. flush builds the request, describing the app and device
 * on the first post and sending the server-assigned id afterwards, and postPayload stores that id
 * and the block flag from the reply. countCall, countError, flush and putGlobal synchronize on the
 * instance.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Timer;

import cloudrail.LicenseKey;
import json.JsonParseException;
import json.JsonParser;
import json.container.DefaultObjectContainer;

public final class StatsClient {
    /**
     * Eagerly created sole instance; the constructor is private, so getInstance always returns
     * this object.
     */
    private static StatsClient instance = new StatsClient();
    /**
     * Static and never replaced, so values stored through putGlobal persist across flushes and are
     * attached to every request as additionalStats.
     */
    private static DefaultObjectContainer globalData = new DefaultObjectContainer();

    /**
     * Call total that forces a flush; starts at 1, doubles each time it is reached and is never
     * reset, so with successful posts flushes fall on the 1st call, then after 2, 4, 8 further
     * calls.
     */
    private long flushThreshold;
    /**
     * Calls counted since the last successful post; flush sends nothing while it is 0.
     */
    private long callCount;
    /**
     * Id returned by the server on the first successful post; while null, flush sends the full app
     * and device description instead.
     */
    private String clientId;
    /**
     * First non-null context passed to countCall; flush reads package and application info from it
     * while clientId is still null.
     */
    private Context context;
    /**
     * Non-null while a flush task is pending or after a failed flush; countCall schedules a new
     * task only when it is null.
     */
    private Timer timer;
    /**
     * Updated from the reply's block field and only exposed through isBlocked.
     */
    private boolean blocked;
    /**
     * Maps service name to operation name to a container with count and error longs; replaced with
     * an empty container after each successful post.
     */
    private DefaultObjectContainer stats;

    private StatsClient() {
        this.flushThreshold = 1L;
        this.callCount = 0L;
        this.clientId = null;
        this.context = null;
        this.timer = null;
        this.blocked = false;
        this.stats = new DefaultObjectContainer();
    }

    public static StatsClient getInstance() {
        return instance;
    }

    /**
     * Returns the MD5 digest of the input's default-charset bytes as lowercase hex; signum 1 makes
     * BigInteger treat the digest as unsigned, and toString(16) drops leading zeros, so the loop
     * pads back to 32 characters, e.g. a digest starting 0x0a yields 31 digits and gets one
     * leading zero.
     */
    private String md5Hex(String input) {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        digest.reset();
        digest.update(input.getBytes());

        byte[] hashBytes = digest.digest();
        BigInteger bigInt = new BigInteger(1, hashBytes);
        String hex = bigInt.toString(16);

        while (hex.length() < 32 ) {
            hex = "0" + hex;
        }

        return hex;
    }

    /**
     * Returns true only when the server answers 200 and the body parses into an object container;
     * any failure, including a non-200 status, a parse error or a failed cast, is caught and
     * reported as false.
     */
    private boolean postPayload(String payload) {
        try {
            URL url = new URL("https://keys.cloudrail.com/api/entries");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(payload);
            wr.close();

            // The exception exists only to jump to the catch below so the method returns false.
            if (conn.getResponseCode() != 200) {
                throw new RuntimeException();
            }

            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder answer = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with '\r' because readLine strips the line terminators.
                answer.append(line).append('\r');
            }
            reader.close();

            JsonParser parser = new JsonParser();
            StringReader answerReader = new StringReader(answer.toString());
            Object parsed;
            try {
                parsed = parser.parse(answerReader, null);
            } catch (IOException ex) {
                // Read errors from the parser become a JsonParseException, which the outer catch
                // turns into false.
                throw new JsonParseException(-1, 2, ex);
            }
            DefaultObjectContainer container = (DefaultObjectContainer) parsed;
            // Only the first id is kept; later replies cannot change clientId.
            if (clientId == null) {
                this.clientId = (String) container.get("id");
            }

            // Overwritten only when the reply contains the field, so a reply without it keeps the
            // previous value.
            if (container.get("block") != null) {
                this.blocked = (Boolean) container.get("block");
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Creates missing levels on demand, with a new operation starting at count 0 and error 0
     * stored as Long so the casts in countCall and countError succeed.
     */
    private DefaultObjectContainer getStats(String service, String operation) {
        if (!stats.containsKey(service)) {
            DefaultObjectContainer serviceContainer = new DefaultObjectContainer();
            stats.put(service, serviceContainer);
        }

        DefaultObjectContainer serviceContainer = (DefaultObjectContainer) stats.get(service);
        if (!serviceContainer.containsKey(operation)) {
            DefaultObjectContainer actionContainer = new DefaultObjectContainer();
            actionContainer.put("count", 0L);
            actionContainer.put("error", 0L);
            serviceContainer.put(operation, actionContainer);
        }

        DefaultObjectContainer actionContainer = (DefaultObjectContainer) serviceContainer.get(operation);
        return actionContainer;
    }

    /**
     * The only path that raises callCount, so flush cannot send anything until this has run, and
     * the first post also needs the context stored here.
     */
    public final synchronized void countCall(Context context, String service, String operation) {
        if (this.context == null) {
            this.context = context;
        }

        if (timer == null) {
            timer = new Timer();
            // A single delayed run of StatsFlushTask after 300000 ms, five minutes; the timer is
            // cancelled and cleared only after a successful post.
            timer.schedule(new StatsFlushTask(), 300000L);
        }

        DefaultObjectContainer actionContainer = getStats(service, operation);
        long count = (Long) actionContainer.get("count");
        actionContainer.put("count", ++count);

        callCount += 1L;
        // Equality suffices because callCount rises by one per call and the threshold doubles
        // before flushing, so each threshold value fires once.
        if (callCount == flushThreshold) {
            flushThreshold *= 2L;
            flush();
        }
    }

    /**
     * Errors are kept only when a license key is set and never start the timer or a flush; they
     * travel with the next flush caused by countCall or the timer.
     */
    public final synchronized void countError(String service, String operation) {
        if (LicenseKey.getLicenseKey() == null) {
            return;
        }

        DefaultObjectContainer actionContainer = getStats(service, operation);
        long error = (Long) actionContainer.get("error");
        actionContainer.put("error", ++error);
    }

    public final Boolean isBlocked() {
        return blocked;
    }

    /**
     * On success the counters and callCount are cleared and the timer cancelled; on failure
     * everything is kept, so the next flush resends the accumulated counts.
     */
    public final synchronized void flush() {
        long id = -1L;
        String version = "";

        // Errors alone never cause a post: with no counted calls nothing is sent.
        if (callCount == 0L) {
            return;
        }

        DefaultObjectContainer req = new DefaultObjectContainer();
        // First post identifies the app and device in full; later posts send only the
        // server-assigned id.
        if (clientId == null) {
            PackageInfo packageInfo = null;

            try {
                PackageManager packageManager = context.getPackageManager();
                String name = context.getPackageName();
                packageInfo = packageManager.getPackageInfo(name, 0);
            } catch (PackageManager.NameNotFoundException ex) {
                // Do Nothing
            }

            // If the package lookup fails, versionCode stays -1 and versionName stays empty in
            // both the payload and the hash input.
            if (packageInfo != null) {
                id = (long) packageInfo.versionCode;
                version = packageInfo.versionName;
            }

            DefaultObjectContainer app = new DefaultObjectContainer();
            app.put("className", context.getApplicationInfo().className);
            app.put("packageName", context.getPackageName());
            app.put("versionCode", id);
            app.put("versionName", version);

            // Plain concatenation of class name, package name, version code and version name, with
            // no separators.
            String appContentToHash = context.getApplicationInfo().className
                    + context.getPackageName()
                    + id
                    + version;

            String appHash = md5Hex(appContentToHash);
            String device = Build.DEVICE;
            String  model= Build.MODEL;
            String osName = System.getProperty("os.name");
            String osVersion = System.getProperty("os.version");
            String product = Build.PRODUCT;
            int sdkInt = Build.VERSION.SDK_INT;
            String serial = Build.SERIAL;

            DefaultObjectContainer client = new DefaultObjectContainer();
            client.put("device", device);
            client.put("model", model);
            client.put("os", osName);
            client.put("os_version", osVersion);
            client.put("product", product);
            client.put("sdk_version", sdkInt);
            client.put("serial", serial);

            // Device fields are concatenated in the order they are added to the client container,
            // with the SDK int rendered as decimal text.
            String clientContentToHash = device
                    + model
                    + osName
                    + osVersion
                    + product
                    + sdkInt
                    + serial;

            String clientHash = md5Hex(clientContentToHash);

            req.put("appHash", appHash);
            req.put("clientHash", clientHash);
            req.put("app", app);
            req.put("client", client);
        } else {
            req.put("id", clientId);
        }

        String licenseKey = LicenseKey.getLicenseKey();
        if (licenseKey != null) {
            req.put("appKey", licenseKey);
        }

        // The live container is sent and swapped for a new one only after success, so counts
        // survive a failed post.
        req.put("data", stats);
        req.put("platform", "Android");
        req.put("libraryVersion", "2.22.4");
        req.put("additionalStats", globalData);

        boolean success = postPayload(req.toJSONString());
        if (success) {
            // flushThreshold is kept, so the next early flush needs twice as many calls as the
            // last one.
            stats = new DefaultObjectContainer();
            callCount = 0L;
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Synchronized with flush. Values put here are sent with every flush as additionalStats.
     */
    public final synchronized void putGlobal(String key, Object value) {
        globalData.put(key, value);
    }
}

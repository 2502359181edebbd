/*
 * Uploads one finished training to the Google Fit sessions API as a session with sampled data
 * sets, through one shared GoogleApiClient. setActivity2 must supply the host activity before
 * onCreate builds the client, and onActivityResult and onSaveInstanceState carry the sign-in
 * resolution state that ConnectionFailureListener starts. insertSession connects if needed and
 * waits for the listeners to move connectionState off 1. insertSessionData then turns the
 * TrainingProfile records into activity, speed, distance, cadence, heart-rate, location and
 * calorie data sets and waits up to a minute for the insert. Progress goes to the ProgressBar,
 * from 20 up to 100 percent.
 */
package app.fitness;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.h_2;
import android.util.Log;

import app.ui.widgets.ProgressBar;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import app.training2.Record;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import app.text.Strings;

public final class GoogleFitClient {
    private static final GoogleFitClient INSTANCE = new GoogleFitClient();
    /**
     * Host activity, used by the client builder, the data source package name and the resolution
     * dialogs; insertSessionData returns false while it is null.
     */
    Activity activity;
    /**
     * True while a resolution activity started by ConnectionFailureListener awaits its result;
     * saved and restored through the instance-state bundle.
     */
    boolean authPending;
    /**
     * Built only in onCreate, and only when an activity is set; the other methods use it without a
     * null check, so onCreate has to run first.
     */
    private GoogleApiClient client;
    /**
     * Shared with both listeners: 1 while waiting for a connection, 2 once connected, 3 after a
     * failed or cancelled connection.
     */
    int connectionState;
    /**
     * Google Fit activity names, matched by index to the sport keys that the constructor splits.
     */
    private String[] activityNames;
    /**
     * Maps a sport key to its Google Fit activity name; a sport missing here is uploaded as
     * "other".
     */
    HashMap sportNames;
    ProgressBar progressListener;

    /**
     * Each stream is tagged with this app's package and source type 0; stream names start with the
     * sport and training name, so they differ from one training to the next.
     */
    private DataSource createDataSource(final String streamName, final DataType dataType) {
        return new DataSource.Builder().setAppPackageName(this.activity.getPackageName()).setDataType(dataType).setStreamName(streamName).setType(0).build();
    }

    public static GoogleFitClient getInstance() {
        return GoogleFitClient.INSTANCE;
    }

    /**
     * Synchronized, so only one upload at a time uses the shared client and progressListener.
     * Resets the state to 1, then waits only when the client is neither connected nor connecting
     * and a blocking connect fails. That wait also covers a resolution activity finishing and
     * onActivityResult reconnecting. If the client is already connecting, it goes straight to the
     * insert. Returns false if still not connected, or if building or sending the data throws.
     */
    public final synchronized boolean insertSession(final TrainingProfile profile, final ProgressBar progressListener) {
        this.connectionState = 1;
        progressListener.setPercent(20);
        this.progressListener = progressListener;
        if (!this.client.isConnected() && !this.client.isConnecting() && !this.client.blockingConnect().isSuccess()) {
            // Up to 120 waits of 500 ms, about one minute; the loop ends early once a listener
            // sets state 2 or 3.
            int n = 120;
            while (this.connectionState == 1 && !this.client.isConnected() && n-- > 0) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                }
            }
            if (!this.client.isConnected()) {
                return false;
            }
        }
        try {
            return this.insertSessionData(profile);
        }
        catch (Exception ex2) {
            Log.e("Google Fit Client", "doInsertSession threw exception", ex2);
            return false;
        }
    }

    private boolean insertSessionData(final TrainingProfile trainingProfile) {
        if (this.activity == null) {
            return false;
        }
        this.progressListener.setPercent(30);
        // Sports without a mapping fall back to "other".
        String s = (String) this.sportNames.get(trainingProfile.sport);
        if (s == null) {
            s = "other";
        }
        // Used both as the session name and as the prefix of each stream name; for example, sport
        // "running" with name "Morning" gives the stream "running Morning speeds".
        final String string = trainingProfile.sport + " " + trainingProfile.getName2();
        final long startTime = trainingProfile.startTime;
        final long endTime = trainingProfile.getLastTimestamp();
        final double computeCalories = trainingProfile.computeCalories();
        // Data Set: Activity
        final DataSet create = DataSet.create(this.createDataSource(Strings.concat(string, " activity segments"), DataType.TYPE_ACTIVITY_SEGMENT));
        final DataPoint setTimeInterval = create.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        setTimeInterval.getValue(Field.FIELD_ACTIVITY).setActivity(s);
        create.add(setTimeInterval);

        // Data Sets: Others
        final DataSet create2 = DataSet.create(this.createDataSource(h_2.c(new StringBuilder(), string, " speeds"), DataType.TYPE_SPEED));
        final DataSet create3 = DataSet.create(this.createDataSource(Strings.concat(string, " distances"), DataType.TYPE_DISTANCE_DELTA));
        final DataSet create4 = DataSet.create(this.createDataSource(Strings.concat(string, " cadences"), DataType.TYPE_CYCLING_PEDALING_CADENCE));
        final DataSet create5 = DataSet.create(this.createDataSource(Strings.concat(string, " heartRates"), DataType.TYPE_HEART_RATE_BPM));
        final DataSet create6 = DataSet.create(this.createDataSource(Strings.concat(string, " locations"), DataType.TYPE_LOCATION_TRACK));

        // n2 and energy2 hold the timestamp and cumulative distance of the last kept record; n5
        // holds the distance already reported, so each distance point is a delta.
        long n2 = 0L;
        double energy2 = -100.0;
        float n5 = 0.0f;

        // A record is kept only once distance has grown by more than one eightieth of the total
        // (at least 200) or time by more than one eightieth of the elapsed time (at least 30 s).
        // For example, a total of 40000 gives 500 and 8000 gives 100, raised to 200; two hours
        // elapsed gives 90000 ms.
        double minDistance = (trainingProfile.distance) / 80.0;
        if (minDistance < 200.0) {
            minDistance = 200.0;
        }
        long minTime = trainingProfile.getTimer().getElapsedMillis() / 80L;
        if (minTime < 30000L) {
           minTime = 30000L;
        }
        for (final Record record : (Vector<Record>) trainingProfile.getEntries()) {
            long t;
            double energy;
            t = record.recordType;
            // Only records of type 2 or 12 are sampled.
            if (t != 2 && t != 12) {
                continue;
            }
            energy = record.energy;
            if (!(energy - energy2 > minDistance || record.timestamp - n2 > minTime)) {
                continue;
            }
            energy2 = energy;
            n2 = record.timestamp;
            final DataPoint setTimestamp2 = create2.createDataPoint().setTimestamp(record.timestamp, TimeUnit.MILLISECONDS);
            // record.weight is divided by 3.6, turning km/h into m/s: 36 becomes 10.
            setTimestamp2.getValue(Field.FIELD_SPEED).setFloat((float)record.weight / 3.6f);
            create2.add(setTimestamp2);
            final DataPoint setTimestamp3 = create3.createDataPoint().setTimestamp(record.timestamp, TimeUnit.MILLISECONDS);
            // The cumulative values 1500 and then 2100 produce the points 1500 and 600.
            setTimestamp3.getValue(Field.FIELD_DISTANCE).setFloat((float)record.energy - n5);
            n5 = (float)record.energy;
            create3.add(setTimestamp3);
            // Cadence points are written only when the profile's avgTemperature is positive;
            // powerTenths 855 becomes 85.5 rpm.
            if (trainingProfile.avgTemperature > 0.0) {
                final DataPoint setTimestamp4 = create4.createDataPoint().setTimestamp(record.timestamp, TimeUnit.MILLISECONDS);
                setTimestamp4.getValue(Field.FIELD_RPM).setFloat(record.powerTenths / 10.0f);
                create4.add(setTimestamp4);
            }
            // Heart-rate points are written only when avgHeartRate is positive, and take their
            // value from record.calories.
            if (trainingProfile.avgHeartRate > 0.0) {
                final DataPoint setTimestamp5 = create5.createDataPoint().setTimestamp(record.timestamp, TimeUnit.MILLISECONDS);
                setTimestamp5.getValue(Field.FIELD_BPM).setFloat(record.calories);
                create5.add(setTimestamp5);
            }
            // Zero positions are skipped; the accuracy field takes speedTenths unchanged.
            if (!record.position.isZero()) {
                final DataPoint setTimestamp6 = create6.createDataPoint().setTimestamp(record.timestamp, TimeUnit.MILLISECONDS);
                setTimestamp6.getValue(Field.FIELD_LATITUDE).setFloat((float)record.position.latitude);
                setTimestamp6.getValue(Field.FIELD_LONGITUDE).setFloat((float)record.position.longitude);
                setTimestamp6.getValue(Field.FIELD_ALTITUDE).setFloat((float)record.position.altitude);
                setTimestamp6.getValue(Field.FIELD_ACCURACY).setFloat(record.speedTenths);
                create6.add(setTimestamp6);
            }
        }

        // Data Set: Calories
        progressListener.setPercent(40);
        final DataSet create7 = DataSet.create(this.createDataSource(string + " calories", DataType.TYPE_CALORIES_EXPENDED));
        final DataPoint setTimeInterval2 = create7.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        // One interval covers the whole training; the computed value is divided by 1000, so 450000
        // is stored as 450.
        setTimeInterval2.getValue(Field.FIELD_CALORIES).setFloat((float)computeCalories / 1000.0f);
        create7.add(setTimeInterval2);

        // Session
        progressListener.setPercent(50);
        // The identifier comes from the training directory; start and end match the activity and
        // calorie intervals.
        final Session build = new Session.Builder().setName(string).setDescription(trainingProfile.description).setIdentifier(trainingProfile.getTrainingDir()).setActivity(s).setStartTime(startTime, TimeUnit.MILLISECONDS).setEndTime(endTime, TimeUnit.MILLISECONDS).build();

        // Build request
        final SessionInsertRequest.Builder addDataSet = new SessionInsertRequest.Builder().setSession(build).addDataSet(create);
        // The activity-segment set is always sent; each other set is added only when it holds
        // points.
        if (!create2.isEmpty()) {
            addDataSet.addDataSet(create2);
        }
        if (!create7.isEmpty()) {
            addDataSet.addDataSet(create7);
        }
        if (!create4.isEmpty()) {
            addDataSet.addDataSet(create4);
        }
        if (!create6.isEmpty()) {
            addDataSet.addDataSet(create6);
        }
        if (!create5.isEmpty()) {
            addDataSet.addDataSet(create5);
        }
        if (!create3.isEmpty()) {
            addDataSet.addDataSet(create3);
        }

        Log.i("Google Fit Client", "Speed data set points: " + create2.getDataPoints().size());
        progressListener.setPercent(60);
        final SessionInsertRequest build2 = addDataSet.build();
        Log.i("Google Fit Client", "Inserting the session in the History API");
        // Blocks this thread for up to one minute, as blockingConnect can, so the call belongs off
        // the main thread.
        final Status status = (Status) Fitness.SessionsApi.insertSession(this.client, build2).await(1L, TimeUnit.MINUTES);
        if (!status.isSuccess()) {
            Log.i("Google Fit Client", "There was a problem inserting the session: " + status.getStatusMessage());
            return false;
        }
        progressListener.setPercent(100);
        Log.i("Google Fit Client", "Session insert was successful!");
        return true;
    }

    /**
     * connectionState starts at 1. sportNames pairs each ';'-separated sport key with the activity
     * name at the same index; both lists hold 39 entries, so "mountainbiking" maps to
     * "biking.mountain". If the counts differ, the map stays empty and every sport uploads as
     * "other".
     */
    private GoogleFitClient() {
        this.connectionState = 1;
        this.authPending = false;
        this.client = null;
        this.sportNames = new HashMap();
        this.activityNames = new String[] { "other", "rowing", "rock_climbing", "skiing.cross_country", "biking", "other", "other", "other", "crossfit", "other", "golf", "hiking", "ice_skating", "other", "biking.mountain", "other", "walking.nordic", "walking", "biking.road", "other", "horseback_riding", "skating.inline", "rowing", "running", "sailing", "other", "skiing", "skiing.back_country",
                "sledding", "snowboarding", "snowshoeing", "other", "biking.spinning", "standup_paddleboarding", "crossfit", "swimming", "walking", "weightlifting", "windsurfing" };
        final String[] split = UnitFormat.split("ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;nordic-walking;promenading;race-biking;resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;soaring;spinning;stand-up-paddling;stretching;swimming;walking;weightlifting;windsurfing", ';');
        if (split.length != this.activityNames.length) {
            Log.e("Google Fit Client", "Number of sports do not match!");
        }
        else {
            for (int i = 0; i < split.length; ++i) {
                this.sportNames.put(split[i], this.activityNames[i]);
            }
        }
    }

    /**
     * Handles the result of the code-101 resolution: it clears authPending and reconnects on
     * RESULT_OK unless already connecting or connected. Any other result sets state 3, which stops
     * a waiting insertSession.
     */
    public final void onActivityResult(int i, int status) {
        if (i == 101) {
            this.authPending = false;
            if (status == Activity.RESULT_OK) {
                if (!this.client.isConnecting() && !this.client.isConnected()) {
                    this.client.connect();
                } 
            } 
            else {
                this.connectionState = 3;
            }
        }
    }

    /**
     * Restores authPending from a saved bundle, then builds the client with the sessions API, the
     * activity, location and body write scopes and both listeners.
     */
    public final void onCreate(final Bundle bundle) {
        if (bundle != null) {
            this.authPending = bundle.getBoolean("auth_state_pending");
        }
        if (this.activity != null) {
            this.client = new GoogleApiClient.Builder(this.activity).addApi(Fitness.SESSIONS_API).addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write")).addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write")).addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write")).addConnectionCallbacks(new ConnectionStateListener(this)).addOnConnectionFailedListener(new ConnectionFailureListener(this)).build();
        }
    }

    /**
     * Stored under the key that onCreate reads back.
     */
    public final void onSaveInstanceState(final Bundle bundle) {
        bundle.putBoolean("auth_state_pending", this.authPending);
    }

    public final void setActivity2(final Activity activity2) {
        this.activity = activity2;
    }

    /**
     * Needs the client built by onCreate; it disconnects only when connected.
     */
    public final void disconnect() {
        if (this.client.isConnected()) {
            this.client.disconnect();
        }
    }
}

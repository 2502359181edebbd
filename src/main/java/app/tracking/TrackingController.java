/*
 * Switches phone tracking between GPS-based outdoor mode 1, pedometer mode 2 and swimming mode 3,
 * connecting or disconnecting the session's location and sensor sources, and feeds the current
 * training with distance on each updateDistance call. loadSettings reads lane length, step lengths
 * and the saved mode from the session and applies the mode without saving it, while setMode
 * applies and persists a new mode. The singleton keeps the active mode and the step-count baseline
 * that turns pedometer readings into distance.
 */
package app.tracking;

import app.account.UserProfile;
import app.main.MainController;
import app.sensor.ShakeDetector;
import app.session.SessionController;
import app.training2.TrainingProfile;
import compass.CompassAndPedometer;
import gps.location.GpsTracker;

public final class TrackingController {
    private static TrackingController instance = new TrackingController();
    /**
     * Step-length multipliers for running and walking, 1.0 and 0.75 until loadSettings replaces
     * them with the tracker's values.
     */
    double runningFactor;
    double walkingFactor;
    /**
     * Pedometer reading at the last distance update, the baseline for the next step delta.
     */
    int lastCount = 0;
    int mode = 1;

    private TrackingController() {
        runningFactor = 1.0;
        walkingFactor = 0.75;
    }

    public static TrackingController getInstance() {
        return instance;
    }

    /**
     * Order matters: the pedometer baseline check compares against this.mode before it is
     * overwritten at the end.
     */
    private void applyMode(int mode, boolean persist) {
        SessionController session;
        boolean gpsEnabled;
        boolean sensorEnabled;

        if (persist) {
            session = SessionController.getInstance();
            UserProfile profile = session.getRecorder();
            // modeName throws for any value other than 1, 2 or 3, so an unknown mode with persist
            // set fails before any source is touched.
            profile.setParameter("trackingModePhone", TrackingModes.modeName(mode));
            profile.save();
        }

        // GPS is wanted only in mode 1; connect and disconnect are called only when the current
        // state differs.
        gpsEnabled = mode == 1;
        session = SessionController.getInstance();
        GpsTracker locManager = session.getLocationSource();
        if (locManager.isConnected() && !gpsEnabled) {
            locManager.disconnect();
        }
        if (!locManager.isConnected() && gpsEnabled) {
            locManager.connect();
        }

        if (mode != 2 && mode != 3 && mode != 1) {
            sensorEnabled = false;
        } else {
            sensorEnabled = true;
        }
        session = SessionController.getInstance();
        CompassAndPedometer sensorManager = session.getDataStore();
        if (sensorEnabled) {
            sensorManager.connect();
        } else {
            sensorManager.disconnect();
        }

        // Swimming forces the training sport to "swimming"; leaving this mode does not restore the
        // previous sport.
        if (mode == 3) {
            session = SessionController.getInstance();
            session.getSink().sport = "swimming";
        }

        // Entering pedometer mode from another mode snapshots the step count, so the first update
        // adds none of the steps counted before the switch.
        if (mode == 2 && this.mode != 2) {
            lastCount = sensorManager.getStepCount();
        }

        this.mode = mode;
    }

    public final void loadSettings() {
        SessionController session = SessionController.getInstance();
        double poolLength = session.getTracker().getSwimLaneLength();
        ShakeDetector.getInstance().setThreshold(poolLength);

        SessionController trainingSettings = SessionController.getInstance();
        runningFactor = trainingSettings.getTracker().getStepLengthRunning();
        SessionController walkingSettings = SessionController.getInstance();
        walkingFactor = walkingSettings.getTracker().getStepLengthWalking();

        SessionController config = SessionController.getInstance();
        // Falls back to outdoor when no mode was saved; persist is false because the value came
        // from storage.
        String modeName = config.getRecorder().getString("trackingModePhone", "outdoor");
        applyMode(TrackingModes.modeFromName(modeName), false);
    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int mode) {
        applyMode(mode, true);
    }

    public final void updateDistance() {
        SessionController session = SessionController.getInstance();
        TrainingProfile sink = session.getSink();

        boolean isRunning = sink.getTimer().isRunning();
        int mode = this.mode;

        // Mode 3 or mode 2 with a stopped timer falls through to the final branch, like mode 1.
        if (mode == 3 && isRunning) {
            double heading = SessionController.getInstance().getDataStore().getHeading();
            ShakeDetector detector = ShakeDetector.getInstance();

            boolean shake = detector.didShake(heading);
            if (shake) {
                // a detected turn adds one pool length
                double poolLength = session.getTracker().getSwimLaneLength();
                sink.addManualEntry(poolLength, 0.0);
                MainController controller = MainController.getInstance();
                controller.stopTraining();
            }
        } else if (mode == 2 && isRunning) {
            CompassAndPedometer sensorManager = SessionController.getInstance().getDataStore();
            int stepCount = sensorManager.getStepCount();
            double sportFactor;
            String sport = sink.sport;
            boolean running = "running".equals(sport);
            if (running) {
                sportFactor = runningFactor;
            } else {
                sportFactor = walkingFactor;
            }
            // Example: getDistance() of 100 with walking factor 0.75 gives 100 × 60 × 0.75 / 1000
            // = 4.5 as the speed value.
            double speed = sensorManager.getDistance() * 60.0 * sportFactor / 1000.0;
            // lastCount is set on entering mode 2 and updated on this path, so each delta covers
            // only the steps since the previous update.
            double stepDelta = (double) (stepCount - lastCount);
            // Example: 20 new steps at factor 0.75 add 15.0 distance units.
            sink.addManualEntry(sportFactor * stepDelta, speed);
            lastCount = stepCount;
        } else {
            GpsTracker tracker = SessionController.getInstance().getLocationSource();
            // Automatic entries are recorded only while the location source is not connected.
            if (!tracker.isConnected()) {
                sink.recordAutoEntry();
            }
        }
    }
}

/*
 * Turns a numeric state passed to update, together with sensor connection and heart-rate-zone
 * readings, into spoken and vibration alerts through the shared TalkingInformationEngine. update
 * debounces the state: a new value must stay unchanged for more than 15 s before its branch runs.
 * Nothing runs within 15 s of this class's own last announcement. Fields carry the previous state,
 * connection flag, zone and warning timestamps between calls, so update is meant to be called
 * repeatedly on the single instance from getInstance.
 */
package app.announcer;

import geo.GeoMath;
import app.heartrate.HeartRateZones;
import app.model.HeartRateProvider;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.vibration.VibratorHelper;
import i18n.TranslationsFallback;

public final class AlertAnnouncer {
    /**
     * Created lazily by getInstance; reset clears it, so the next call builds a fresh object with
     * every timer at zero.
     */
    static AlertAnnouncer instance;
    TalkingInformationEngine engine = TalkingInformationEngine.getInstance();
    /**
     * Set by announce; update returns early while fewer than 15000 ms have passed since it.
     */
    long lastSpokenTime = 0L;
    long stateChangedTime = 0L;
    long lastWeakSignalTime = 0L;
    long lastSensorWarningTime = 0L;
    /**
     * Candidate state and the time it first appeared; it becomes lastState only after holding for
     * more than 15 s.
     */
    int pendingState = 0;
    int lastState;
    /**
     * Connection status seen at the end of the previous full update, used to detect connect and
     * disconnect edges.
     */
    boolean sensorConnected = false;
    /**
     * Starts at 0, so the first call that reads a nonzero zone announces it.
     */
    int lastHeartRateZone = 0;

    public static synchronized AlertAnnouncer getInstance() {
        AlertAnnouncer result;
        if (instance == null) {
            instance = new AlertAnnouncer();
        }

        result = instance;
        return result;
    }

    /**
     * Every alert of this class passes through here, so the 15 s quiet period restarts after each
     * one.
     */
    final void announce(String message, boolean priority) {
        this.engine.say(message, priority);
        this.lastSpokenTime = GeoMath.now();
    }

    public final void reset() {
        instance = null;
    }

    /**
     * Example: the state changes from 1 to 2 at t=100 s, so stateChangedTime becomes 100 s. The
     * state-2 branch first runs on a call after t=115 s, and only if nothing was announced in the
     * 15 s before that call.
     */
    public final void update(int state) {
        SessionController session = SessionController.getInstance();
        TrainingProfile training = session.getSink();
        HeartRateProvider sensors = session.getSettings();
        if (training == null) {
            return;
        }

        boolean running;
        if (training.getTimer().isRunning() && !training.getTimer().isPaused()) {
            running = true;
        } else {
            running = false;
        }

        // When onlyDuringTraining is set and the timer is not running or is paused, the state is
        // accepted silently and the quiet period restarts, so no alert fires right after resuming.
        if (this.engine.onlyDuringTraining && !running) {
            this.lastSpokenTime = GeoMath.now();
            this.lastState = state;
        } else {
            // Returning here also skips the final sensorConnected update, so a connection change
            // is still seen as an edge on a later call.
            if (GeoMath.now() - this.lastSpokenTime < 15000L) {
                return;
            }

            // a new state has to stay stable for a while before it is announced
            if (state != this.pendingState) {
                this.stateChangedTime = GeoMath.now();
                this.pendingState = state;
            }

            if (GeoMath.now() - this.stateChangedTime > 15000L) {
                String message;
                if (state == 1) {
                    if (this.lastState != state && this.engine.speakEnabled && this.engine.speakGPSInfo) {
                        this.announce(TranslationsFallback.getLine(401), false);
                    }
                } else if (state == 2) {
                    if (this.lastState != 1) {
                        if (this.lastState == 4 || GeoMath.now() - this.lastWeakSignalTime > 60000L) {
                            if (session.getTracker().isVibrationEnabled()) {
                                VibratorHelper.vibrate();
                            }

                            if (this.engine.speakEnabled && this.engine.speakGPSInfo) {
                                message = (new StringBuilder()).append(this.engine.playSounds ? "[ding] " : "").append(TranslationsFallback.getLine(754)).append(' ').append(TranslationsFallback.getLine(755)).append(' ').append(TranslationsFallback.getLine(390)).toString();
                                this.announce(message, true);
                            }

                            // Stamped even when speech is off, so vibration follows the same 60 s
                            // spacing.
                            this.lastWeakSignalTime = GeoMath.now();
                        }
                    } else if (this.engine.speakEnabled && this.engine.speakGPSInfo) {
                        this.announce(TranslationsFallback.getLine(403), false);
                    }
                } else if (state == 3) {
                    // Skipped when the previous stable state was 2, so a move from 2 to 3 gives no
                    // extra alert.
                    if (this.lastState != state && this.lastState != 2) {
                        if (session.getTracker().isVibrationEnabled()) {
                            VibratorHelper.vibrate();
                        }

                        if (this.engine.speakEnabled && this.engine.speakGPSInfo) {
                            message = (new StringBuilder()).append(this.engine.playSounds ? "[ding] " : "").append(TranslationsFallback.getLine(754)).append(' ').append(TranslationsFallback.getLine(390)).toString();
                            this.announce(message, true);
                        }
                    }
                } else if (this.lastState != state && this.engine.speakEnabled && this.engine.speakGPSInfo) {
                    // Any state other than 1, 2 or 3 is announced once on change, with priority.
                    this.announce((new StringBuilder()).append(TranslationsFallback.getLine(754)).append(' ').append(TranslationsFallback.getLine(391)).toString(), true);
                }

                // Only a state that passed the 15 s hold is recorded, so the comparisons above see
                // the previous stable state.
                this.lastState = state;
            }

            if (this.engine.speakSensorInfo) {
                String message;
                if (!this.sensorConnected && sensors.isConnected()) {
                    this.announce(TranslationsFallback.getLine(672), false);
                } else if (!this.sensorConnected || sensors.isConnected()) {
                    if (sensors.isConnected() && sensors.hasHeartRateSensor() && !sensors.hasRecentHeartRate() && GeoMath.now() - this.lastSensorWarningTime > 60000L) {
                        if (session.getTracker().isVibrationEnabled()) {
                            VibratorHelper.vibrate();
                        }

                        if (this.engine.speakEnabled) {
                            message = (new StringBuilder()).append(this.engine.playSounds ? "[ding] " : "").append(TranslationsFallback.getLine(641)).append(": ").append(TranslationsFallback.getLine(756)).append(' ').append(TranslationsFallback.getLine(390)).toString();
                            this.announce(message, false);
                        }

                        this.lastSensorWarningTime = GeoMath.now();
                    }
                } else {
                    if (session.getTracker().isVibrationEnabled()) {
                        VibratorHelper.vibrate();
                    }

                    if (this.engine.speakEnabled) {
                        message = (new StringBuilder()).append(this.engine.playSounds ? "[ding] " : "").append(TranslationsFallback.getLine(670)).toString();
                        this.announce(message, false);
                    }
                }
            }

            if (this.engine.speakHeartRateZone) {
                HeartRateZones zones = training.getHeartRateZones();
                int zone = zones.getCurrentZone();
                if (zone != this.lastHeartRateZone) {
                    this.lastHeartRateZone = zone;
                    this.announce(TranslationsFallback.getLine(844) + ": " + zones.getZoneDescription(zone), false);
                }
            }
        }

        // Reached on both the training path and the onlyDuringTraining path, but not after the 15
        // s early return.
        this.sensorConnected = sensors.isConnected();
    }
}

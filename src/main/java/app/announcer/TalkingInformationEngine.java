/*
 * Holds the voice-feedback settings, loaded from the user profile and written back by the setters,
 * and speaks training summaries and alerts through a SpeechQueue. Construction reads the flags,
 * starts the speech queue and then a worker thread. The worker's run loop wakes once a second and
 * calls announceSummary either every speakInterval half-minutes or, for a negative interval, at
 * each distance step. announceSummary adds one spoken item for each enabled flag, built from the
 * current TrainingProfile, route progress and last record. checkLaps and checkHeartZone each keep
 * their own last-seen value, and speak drops identical text repeated within 10 s.
 */
package app.announcer;

import android.support.v4.media.i_2;
import app.account.UserProfile;
import app.zalreto.ReportFormat;
import app.battery.BatteryState;
import geo.GeoMath;
import app.session.SessionController;
import app.speech.SpeechQueue;
import app.training2.Record;
import app.training2.Split;
import app.training2.TrainingProfile;
import app.util.UnitFormat;
import app.vibration.VibratorHelper;
import config.AppConfig;
import i18n.TranslationsFallback;
import java.util.Calendar;
import route.Progress;
import route.Route;

public final class TalkingInformationEngine implements Runnable {
    /**
     * Shared singleton; shutdown clears it after stopping the worker, and the next getInstance
     * builds a new engine with a new thread.
     */
    static TalkingInformationEngine instance;
    SpeechQueue speech;
    /**
     * lastSpokenTime and lastMessage drive the 10 s duplicate check in speak.
     */
    long lastSpokenTime = 0L;
    String lastMessage = "";
    boolean speakEnabled = false;
    boolean playSounds = false;
    boolean muteMusic = true;
    boolean summaryOnStop = false;
    boolean onlyDuringTraining = false;
    boolean speakSpeed = true;
    boolean speakAverageSpeed = true;
    boolean speakPace = false;
    boolean speakAveragePace = false;
    boolean speakDirection = true;
    boolean speakDirectionOnlyOffRoute = true;
    boolean speakNaviRoute = true;
    boolean speakDistance = true;
    boolean speakAltitude = true;
    boolean speakCalories = true;
    boolean speakHeartRate = true;
    boolean speakHeartRateZone = true;
    boolean speakDistanceToWaypoint = true;
    boolean speakRemainingTime = true;
    boolean speakEstimatedDuration = true;
    boolean speakArrivalTime = true;
    boolean speakVirtualLead = true;
    boolean speakTime = true;
    boolean speakLap = true;
    boolean speakTimeOfDay = false;
    boolean speakGPSInfo = true;
    boolean speakSensorInfo = true;
    boolean speakBatteryWarning = true;
    boolean speakWikipediaArticles = false;
    boolean speakPlacemarks = true;
    /**
     * Positive values count half-minutes between timed summaries, so 6 gives 180 s. Negative
     * values give a distance step, and 0 disables automatic summaries.
     */
    int speakInterval = 6;
    /**
     * Start of the current timed period; run advances it in whole periods, and resetAutoTimer
     * moves it to now.
     */
    long lastAutoTime = 0L;
    /**
     * Distance count, in the converted unit used by run, at which the last distance summary was
     * due.
     */
    int kmSpoken = 0;
    int speakerVolume = 100;
    /**
     * Highest autoLapCount announced so far.
     */
    int lastLapSpoken = 0;
    Thread worker;
    /**
     * Previous value read by checkHeartZone. It starts at 100, so a first reading below any
     * threshold is announced.
     */
    byte lastHeartZone = 100;

    /**
     * With no profile the fields keep their initial values, speech stays null and no worker thread
     * starts.
     */
    public TalkingInformationEngine() {
        UserProfile profile = SessionController.getInstance().getRecorder();
        if (profile == null) {
            return;
        }

        this.speakEnabled = profile.getBoolean("speakEnabled", true);
        this.playSounds = profile.getBoolean("playSounds", true);
        this.muteMusic = profile.getBoolean("muteMusic", true);
        this.summaryOnStop = profile.getBoolean("summaryOnStop", true);
        this.onlyDuringTraining = profile.getBoolean("onlyDuringTraining", true);
        this.speakSpeed = profile.getBoolean("speakSpeed", true);
        this.speakAverageSpeed = profile.getBoolean("speakAverageSpeed", true);
        this.speakPace = profile.getBoolean("speakPace", false);
        this.speakAveragePace = profile.getBoolean("speakAveragePace", false);
        this.speakDirection = profile.getBoolean("speakDirection", true);
        this.speakDirectionOnlyOffRoute = profile.getBoolean("speakDirectionOnlyOffRoute", true);
        this.speakNaviRoute = profile.getBoolean("speakNaviRoute", true);
        this.speakDistance = profile.getBoolean("speakDistance", true);
        this.speakAltitude = profile.getBoolean("speakAltitude", true);
        this.speakCalories = profile.getBoolean("speakCalories", true);
        this.speakHeartRate = profile.getBoolean("speakHeartRate", true);
        this.speakHeartRateZone = profile.getBoolean("speakHeartRateZone", true);
        this.speakDistanceToWaypoint = profile.getBoolean("speakDistanceToWaypoint", true);
        this.speakRemainingTime = profile.getBoolean("speakRemainingTime", true);
        this.speakEstimatedDuration = profile.getBoolean("speakEstimatedDuration", true);
        this.speakArrivalTime = profile.getBoolean("speakArrivalTime", true);
        this.speakVirtualLead = profile.getBoolean("speakVirtualLead", true);
        this.speakTime = profile.getBoolean("speakTime", true);
        this.speakLap = profile.getBoolean("speakLap", true);
        this.speakTimeOfDay = profile.getBoolean("speakTimeOfDay", false);
        this.speakGPSInfo = profile.getBoolean("speakGPSInfo", true);
        this.speakSensorInfo = profile.getBoolean("speakSensorInfo", true);
        this.speakBatteryWarning = profile.getBoolean("speakBatteryWarning", true);
        this.speakWikipediaArticles = profile.getBoolean("speakWikipediaArticles", false);
        this.speakPlacemarks = profile.getBoolean("speakPlacemarks", true);
        this.speakerVolume = profile.getInt("speakerVolume", 100);
        this.lastAutoTime = GeoMath.now();
        this.speakInterval = profile.getInt("speakEveryXHalfMinutes", 6);
        // Values from -249 to -1 are multiplied by 1000, so a stored -5 becomes a step of 5000 in
        // run.
        if (this.speakInterval < 0 && this.speakInterval > -250) {
            this.speakInterval *= 1000;
        }

        // Speech is set up before the worker starts, because run may call announceSummary, which
        // uses speech, on its first tick.
        this.initSpeech();
        this.worker = new Thread(this);
        this.worker.setName("talkingInformationEngine");
        this.worker.start();
    }

    /**
     * Synchronized, so concurrent first calls create only one engine and one worker thread.
     */
    public static synchronized TalkingInformationEngine getInstance() {
        TalkingInformationEngine result;
        if (instance == null) {
            instance = new TalkingInformationEngine();
        }

        result = instance;
        return result;
    }

    final void announceStatus(boolean critical) {
        this.say((new StringBuilder()).append(this.playSounds ? "[ding] " : "").append(TranslationsFallback.getLine(396)).append(": ").append(critical ? TranslationsFallback.getLine(778) + " " : "").append(TranslationsFallback.getLine(390)).toString(), true);
    }

    /**
     * finalSummary skips time of day, the five route items, current speed and current pace. queued
     * is passed unchanged to every SpeechQueue call.
     */
    public final void announceSummary(boolean finalSummary, boolean queued) {
        if (!this.speakEnabled) {
            return;
        }

        TrainingProfile training = SessionController.getInstance().getSink();
        if (training == null) {
            return;
        }

        Record lastEntry = training.getLastEntry();
        String distanceUnit = UnitFormat.distanceUnitLabel();
        String elevationUnit = UnitFormat.elevationUnitLabel();
        // For example, a label "km/h" becomes "KMH".
        String speedUnit = UnitFormat.speedUnitLabel().toUpperCase().replace("/", "");
        String text;
        boolean running;
        if (training.getTimer().isRunning() && !training.getTimer().isPaused()) {
            running = true;
        } else {
            running = false;
        }

        // While the timer is stopped or paused, onlyDuringTraining suppresses everything except a
        // final summary.
        if (!running) {
            if (this.onlyDuringTraining && !finalSummary) {
                return;
            }
        }

        if (this.speakTime) {
            long elapsed = training.getTimer().getElapsedMillis();
            if (elapsed > 0L) {
                this.speech.sayDuration(TranslationsFallback.getLine(248), "", elapsed, queued);
            }
        }

        if (this.speakTimeOfDay && !finalSummary) {
            this.speech.sayTime(TranslationsFallback.getLine(327), Calendar.getInstance(), queued);
        }

        if (this.speakDistance && lastEntry != null && training.distance > 0.0D) {
            // distance is divided by 1000 before formatting, so 12345 becomes 12.345, which is
            // then formatted with two decimals.
            text = TranslationsFallback.getLine(22) + " " + UnitFormat.formatDistanceTwoDecimals(training.distance / 1000.0D);
            this.speech.enqueue(text + " " + distanceUnit, queued, false);
        }

        Progress progress;
        if (this.speakDistanceToWaypoint && lastEntry != null && !finalSummary) {
            progress = SessionController.getInstance().getCache();
            if (progress.getRoute() != null) {
                text = TranslationsFallback.getLine(326) + " " + UnitFormat.formatDistanceTwoDecimals(progress.getRemainingDistance() / 1000.0D) + " " + distanceUnit;
                this.speech.enqueue(text, queued, false);
            }
        }

        if (this.speakRemainingTime && lastEntry != null && !finalSummary) {
            progress = SessionController.getInstance().getCache();
            if (progress.getRoute() != null) {
                int remaining = progress.getRemainingSeconds();
                if (remaining > 0) {
                    // Remaining seconds are converted to milliseconds for sayDuration, for example
                    // 90 becomes 90000.
                    this.speech.sayDuration(TranslationsFallback.getLine(479), "", (long) remaining * 1000L, queued);
                }
            }
        }

        if (this.speakEstimatedDuration && lastEntry != null && !finalSummary) {
            int remaining = SessionController.getInstance().getCache().getRemainingSeconds();
            if (remaining > 0) {
                // Estimated total is the remaining seconds plus the elapsed whole seconds. For
                // example, 600 s left after 1500000 ms elapsed gives 2100 s, passed as 2100000 ms.
                int total = remaining + (int) (SessionController.getInstance().getSink().getTimer().getElapsedMillis() / 1000L);
                this.speech.sayDuration(TranslationsFallback.getLine(481), "", (long) total * 1000L, queued);
            }
        }

        if (this.speakArrivalTime && lastEntry != null && !finalSummary) {
            int remaining = SessionController.getInstance().getCache().getRemainingSeconds();
            if (remaining > 0) {
                Calendar arrival = Calendar.getInstance();
                // Field 13 is Calendar.SECOND, so the clock time now plus the remaining seconds is
                // spoken.
                arrival.add(13, remaining);
                this.speech.sayTime(TranslationsFallback.getLine(480), arrival, queued);
            }
        }

        if (this.speakVirtualLead && lastEntry != null && !finalSummary) {
            Route route = SessionController.getInstance().getCache().getRoute();
            if (route != null) {
                int lead = route.getRecordedIndex();
                if (lead != Integer.MIN_VALUE) {
                    String direction = TranslationsFallback.getLine(lead > 0 ? 766 : 767);
                    this.speech.sayDuration(TranslationsFallback.getLine(483), direction, (long) Math.abs(lead) * 1000L, queued);
                }
            }
        }

        double value;
        if (this.speakAltitude && lastEntry != null) {
            value = training.getLastEntry().position.altitude;
            // An altitude of exactly 0.0 is skipped.
            if (value != 0.0D) {
                text = TranslationsFallback.getLine(25) + " " + UnitFormat.formatElevation(value);
                this.speech.enqueue(text + " " + elevationUnit, queued, false);
            }
        }

        // lastEntry.weight is the speed spoken here and the base of the pace computed below.
        if (this.speakSpeed && lastEntry != null && !finalSummary && lastEntry.weight > 0.0D) {
            text = TranslationsFallback.getLine(63) + " " + UnitFormat.formatDistance(lastEntry.weight);
            this.speech.enqueue(text + " " + speedUnit, queued, false);
        }

        if (this.speakAverageSpeed && training.avgSpeedTotal > 0.0D) {
            String averageSpeed = UnitFormat.formatDistance(training.avgSpeedTotal) + " " + speedUnit;
            this.speech.enqueue(TranslationsFallback.getLine(776) + " " + averageSpeed, queued, false);
        }

        if (this.speakPace && lastEntry != null && !finalSummary && lastEntry.weight > 0.0D) {
            // Pace in ms is 60 / speed * 60000, so 12 gives 300000. When speedMode is not 1 the
            // result is divided by 0.621371, giving about 482803.
            value = (60.0D / lastEntry.weight * 60000.0D);
            long paceMillis;
            if (UnitFormat.speedMode == 1) {
                paceMillis = (long) value;
            } else {
                paceMillis = (long) (value / 0.621371D);
            }

            this.speech.sayDuration(TranslationsFallback.getLine(330), "", paceMillis, queued);
        }

        if (this.speakAveragePace) {
            value = training.avgSpeedTotal;
            if (value > 0.0D) {
                // Same pace formula, applied to avgSpeedTotal instead of the last entry.
                value = (60.0D / value * 60000.0D);
                long paceMillis;
                if (UnitFormat.speedMode == 1) {
                    paceMillis = (long) value;
                } else {
                    paceMillis = (long) (value / 0.621371D);
                }

                this.speech.sayDuration(TranslationsFallback.getLine(777), "", paceMillis, queued);
            }
        }

        if (this.speakCalories && lastEntry != null && training.computeCalories() > 0.0D) {
            // The cast applies to computeCalories() before the integer division, so 253700.5
            // becomes 253700 and then 253.
            this.speech.enqueue(i_2.a("").append((int) training.computeCalories() / 1000).append(" ").append(TranslationsFallback.getLine(196)).toString(), queued, false);
        }

        if (this.speakHeartRate && lastEntry != null && lastEntry.calories > 0) {
            // lastEntry.calories is spoken as the heart rate, followed by "BPM"; values of 0 or
            // less are skipped.
            text = TranslationsFallback.getLine(641) + " " + lastEntry.calories + " BPM";
            this.speech.enqueue(text, queued, false);
        }
    }

    /**
     * The getters return the in-memory fields and do not read the profile again.
     */
    public final boolean isSpeakEnabled() {
        return this.speakEnabled;
    }

    public final boolean isMuteMusic() {
        return this.muteMusic;
    }

    public final boolean isOnlyDuringTraining() {
        return this.onlyDuringTraining;
    }

    public final boolean isPlaySounds() {
        return this.playSounds;
    }

    public final boolean isSpeakAltitude() {
        return this.speakAltitude;
    }

    public final boolean isSpeakArrivalTime() {
        return this.speakArrivalTime;
    }

    public final boolean isSpeakAveragePace() {
        return this.speakAveragePace;
    }

    public final boolean isSpeakAverageSpeed() {
        return this.speakAverageSpeed;
    }

    public final boolean isSpeakBatteryWarning() {
        return this.speakBatteryWarning;
    }

    public final boolean isSpeakCalories() {
        return this.speakCalories;
    }

    public final boolean isSpeakDirection() {
        return this.speakDirection;
    }

    public final boolean isSpeakDirectionOnlyOffRoute() {
        return this.speakDirectionOnlyOffRoute;
    }

    public final boolean isSpeakDistance() {
        return this.speakDistance;
    }

    public final boolean isSpeakDistanceToWaypoint() {
        return this.speakDistanceToWaypoint;
    }

    public final boolean isSpeakEstimatedDuration() {
        return this.speakEstimatedDuration;
    }

    public final boolean isSpeakGPSInfo() {
        return this.speakGPSInfo;
    }

    public final boolean isSpeakHeartRate() {
        return this.speakHeartRate;
    }

    public final boolean isSpeakHeartRateZone() {
        return this.speakHeartRateZone;
    }

    public final boolean isSpeakLap() {
        return this.speakLap;
    }

    public final boolean isSpeakNaviRoute() {
        return this.speakNaviRoute;
    }

    public final boolean isSpeakPace() {
        return this.speakPace;
    }

    public final boolean isSpeakPlacemarks() {
        return this.speakPlacemarks;
    }

    public final boolean isSpeakRemainingTime() {
        return this.speakRemainingTime;
    }

    public final boolean isSpeakSensorInfo() {
        return this.speakSensorInfo;
    }

    public final boolean isSpeakSpeed() {
        return this.speakSpeed;
    }

    public final boolean isSpeakTime() {
        return this.speakTime;
    }

    public final boolean isSpeakTimeOfDay() {
        return this.speakTimeOfDay;
    }

    public final boolean isSpeakVirtualLead() {
        return this.speakVirtualLead;
    }

    public final boolean isSpeakWikipediaArticles() {
        return this.speakWikipediaArticles;
    }

    public final int getSpeakerVolume() {
        return this.speakerVolume;
    }

    public final int getSpeakInterval() {
        return this.speakInterval;
    }

    public final boolean isSummaryOnStop() {
        return this.summaryOnStop;
    }

    /**
     * Announces only when autoLapCount grows past the last spoken count. A lower count, such as
     * that of a new training, rebases lastLapSpoken.
     */
    public final void checkLaps() {
        TrainingProfile training = SessionController.getInstance().getSink();
        if (training == null) {
            return;
        }

        int lapCount = training.autoLapCount;
        if (lapCount < this.lastLapSpoken) {
            this.lastLapSpoken = lapCount;
        }

        if (lapCount > this.lastLapSpoken) {
            this.lastLapSpoken = lapCount;
            this.announceLap(training);
        }

    }

    /**
     * Reads BatteryState.level, ignores 0, and compares the reading against the previous one
     * stored in lastHeartZone.
     */
    public final void checkHeartZone() {
        byte level = (byte) BatteryState.level;
        if (level == 0) {
            return;
        }

        // announce when a threshold is crossed downwards
        if (level < 5 && this.lastHeartZone >= 5 || level < 10 && this.lastHeartZone >= 10 || level < 15 && this.lastHeartZone >= 15) {
            // Example: a reading of 16 followed by 14 crosses 15 and is spoken as critical, while
            // 14 followed by 12 crosses nothing and stays silent.
            this.announceStatus(true);
        } else if (level < 20 && this.lastHeartZone >= 20 || level < 30 && this.lastHeartZone >= 30) {
            // A drop past 20 or 30 gives the non-critical form.
            this.announceStatus(false);
        }

        // Stored even when nothing is announced, so each threshold fires once per downward
        // crossing until the level rises above it again.
        this.lastHeartZone = level;
    }

    public final void announceLap(TrainingProfile training) {
        // Vibration happens even when speech or lap announcements are off.
        if (SessionController.getInstance().getTracker().isVibrationEnabled()) {
            VibratorHelper.vibrate();
        }

        if (this.speakEnabled && this.speakLap) {
            int count = training.getSnapshots().size();
            if (count > 0) {
                Split lastSplit = (Split) training.getSnapshots().elementAt(count - 1);
                // The spoken lap number is the snapshot count plus one. lastSplit.startPosition is
                // passed as the duration to speak, with priority.
                int lapNumber = count + 1;
                this.speech.sayDuration(TranslationsFallback.getLine(61) + " " + lapNumber + ", " + TranslationsFallback.getLine(371), "", lastSplit.startPosition, true);
            }

        }
    }

    /**
     * Returns whatever speech.hasPending reports; it requires speech to have been set up by
     * initSpeech.
     */
    public final boolean isReady() {
        return this.speech.hasPending();
    }

    public final void resetAutoTimer() {
        this.lastAutoTime = GeoMath.now();
    }

    /**
     * Polls once a second and ends when AppConfig.debugEnabled is set or when the thread is
     * interrupted.
     */
    @Override
    public final void run() {
        while (!AppConfig.debugEnabled) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }

            // Checked again after the sleep, so a flag set during the sleep ends the loop without
            // one more summary.
            if (AppConfig.debugEnabled) {
                return;
            }

            if (this.speakEnabled) {
                int interval = this.speakInterval;
                // 0 turns automatic summaries off while the thread keeps polling.
                if (interval == 0) {
                    continue;
                }

                // a negative interval means: announce every N distance units
                if (interval < 0) {
                    int step = -interval;
                    TrainingProfile training = SessionController.getInstance().getSink();
                    if (training == null) {
                        continue;
                    }

                    double distance = training.distance;
                    // In speedMode 1 the distance is used as is; otherwise it is scaled by
                    // 0.621371. Either way it is truncated to an int.
                    int covered = (int) (distance * (UnitFormat.speedMode == 1 ? 1.0D : 0.621371D));
                    int sinceLast = covered - this.kmSpoken;
                    // A value below kmSpoken, for example when a new training starts at 0, rebases
                    // the counter.
                    if (sinceLast < 0) {
                        this.kmSpoken = covered;
                    }

                    // The 5-unit slack lets a summary fire slightly before the step is fully
                    // covered. For example, with step 5000, kmSpoken 0 and covered 4996, the sum
                    // is 5001 and the summary fires.
                    sinceLast += 5;
                    if (sinceLast >= step) {
                        try {
                            // Exceptions are swallowed so that a failing summary does not end the
                            // worker thread.
                            this.announceSummary(false, false);
                        } catch (Exception e) {
                            ;
                        }

                        distance = training.distance;
                        covered = (int) (distance * (UnitFormat.speedMode == 1 ? 1.0D : 0.621371D));

                        // kmSpoken advances in whole steps up to covered plus 5, so later triggers
                        // stay on step multiples and a long gap gives a single summary. For
                        // example, covered 12000 with step 5000 from 0 moves kmSpoken to 10000,
                        // stopping because 15000 exceeds 12005.
                        while (this.kmSpoken + step <= covered + 5) {
                            this.kmSpoken += step;
                        }
                    }
                    continue;
                }

                int elapsedSeconds = (int) ((GeoMath.now() - this.lastAutoTime) / 1000L);
                // speakInterval counts half-minutes, so 6 gives a period of 180 s.
                int period = this.speakInterval * 30;
                if (elapsedSeconds >= period) {
                    long now = GeoMath.now();
                    long periodMillis = (long) period * 1000L;

                    // Advancing by whole periods keeps summaries on a fixed grid. For example,
                    // lastAutoTime 0, now 400000 and period 180000 move it to 360000, so the next
                    // summary is due at 540000.
                    while (this.lastAutoTime < now - periodMillis) {
                        this.lastAutoTime += periodMillis;
                    }

                    try {
                        this.announceSummary(false, false);
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        }

    }

    /**
     * Always queued and never forced, so both speakEnabled and the 10 s duplicate check apply.
     */
    public final void say(String message, boolean priority) {
        this.speak(message, priority, true, false);
    }

    /**
     * Each boolean setter updates its field, then passes the value to ReportFormat.logFlag under
     * the same key the constructor reads.
     */
    public final void setMuteMusic(boolean muteMusic) {
        this.muteMusic = muteMusic;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", muteMusic, profile, "muteMusic");
    }

    public final void setOnlyDuringTraining(boolean onlyDuringTraining) {
        this.onlyDuringTraining = onlyDuringTraining;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", onlyDuringTraining, profile, "onlyDuringTraining");
    }

    public final void setPlaySounds(boolean playSounds) {
        this.playSounds = playSounds;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", playSounds, profile, "playSounds");
    }

    public final void setSpeakAltitude(boolean speakAltitude) {
        this.speakAltitude = speakAltitude;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakAltitude, profile, "speakAltitude");
    }

    public final void setSpeakArrivalTime(boolean speakArrivalTime) {
        this.speakArrivalTime = speakArrivalTime;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakArrivalTime, profile, "speakArrivalTime");
    }

    public final void setSpeakAveragePace(boolean speakAveragePace) {
        this.speakAveragePace = speakAveragePace;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakAveragePace, profile, "speakAveragePace");
    }

    public final void setSpeakAverageSpeed(boolean speakAverageSpeed) {
        this.speakAverageSpeed = speakAverageSpeed;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakAverageSpeed, profile, "speakAverageSpeed");
    }

    public final void setSpeakBatteryWarning(boolean speakBatteryWarning) {
        this.speakBatteryWarning = speakBatteryWarning;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakBatteryWarning, profile, "speakBatteryWarning");
    }

    public final void setSpeakCalories(boolean speakCalories) {
        this.speakCalories = speakCalories;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakCalories, profile, "speakCalories");
    }

    public final void setSpeakDirection(boolean speakDirection) {
        this.speakDirection = speakDirection;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakDirection, profile, "speakDirection");
    }

    public final void setSpeakDirectionOnlyOffRoute(boolean speakDirectionOnlyOffRoute) {
        this.speakDirectionOnlyOffRoute = speakDirectionOnlyOffRoute;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakDirectionOnlyOffRoute, profile, "speakDirectionOnlyOffRoute");
    }

    public final void setSpeakDistance(boolean speakDistance) {
        this.speakDistance = speakDistance;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakDistance, profile, "speakDistance");
    }

    public final void setSpeakDistanceToWaypoint(boolean speakDistanceToWaypoint) {
        this.speakDistanceToWaypoint = speakDistanceToWaypoint;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakDistanceToWaypoint, profile, "speakDistanceToWaypoint");
    }

    public final void setSpeakEstimatedDuration(boolean speakEstimatedDuration) {
        this.speakEstimatedDuration = speakEstimatedDuration;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakEstimatedDuration, profile, "speakEstimatedDuration");
    }

    public final void setSpeakEnabled(boolean speakEnabled) {
        this.speakEnabled = speakEnabled;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakEnabled, profile, "speakEnabled");
    }

    public final void setSpeakGPSInfo(boolean speakGPSInfo) {
        this.speakGPSInfo = speakGPSInfo;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakGPSInfo, profile, "speakGPSInfo");
    }

    public final void setSpeakHeartRate(boolean speakHeartRate) {
        this.speakHeartRate = speakHeartRate;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakHeartRate, profile, "speakHeartRate");
    }

    public final void setSpeakHeartRateZone(boolean speakHeartRateZone) {
        this.speakHeartRateZone = speakHeartRateZone;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakHeartRateZone, profile, "speakHeartRateZone");
    }

    public final void setSpeakLap(boolean speakLap) {
        this.speakLap = speakLap;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakLap, profile, "speakLap");
    }

    public final void setSpeakNaviRoute(boolean speakNaviRoute) {
        this.speakNaviRoute = speakNaviRoute;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakNaviRoute, profile, "speakNaviRoute");
    }

    public final void setSpeakPace(boolean speakPace) {
        this.speakPace = speakPace;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakPace, profile, "speakPace");
    }

    public final void setSpeakPlacemarks(boolean speakPlacemarks) {
        this.speakPlacemarks = speakPlacemarks;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakPlacemarks, profile, "speakPlacemarks");
    }

    public final void setSpeakRemainingTime(boolean speakRemainingTime) {
        this.speakRemainingTime = speakRemainingTime;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakRemainingTime, profile, "speakRemainingTime");
    }

    public final void setSpeakSensorInfo(boolean speakSensorInfo) {
        this.speakSensorInfo = speakSensorInfo;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakSensorInfo, profile, "speakSensorInfo");
    }

    public final void setSpeakSpeed(boolean speakSpeed) {
        this.speakSpeed = speakSpeed;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakSpeed, profile, "speakSpeed");
    }

    public final void setSpeakTime(boolean speakTime) {
        this.speakTime = speakTime;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakTime, profile, "speakTime");
    }

    public final void setSpeakTimeOfDay(boolean speakTimeOfDay) {
        this.speakTimeOfDay = speakTimeOfDay;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakTimeOfDay, profile, "speakTimeOfDay");
    }

    public final void setSpeakVirtualLead(boolean speakVirtualLead) {
        this.speakVirtualLead = speakVirtualLead;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakVirtualLead, profile, "speakVirtualLead");
    }

    public final void setSpeakWikipediaArticles(boolean speakWikipediaArticles) {
        this.speakWikipediaArticles = speakWikipediaArticles;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", speakWikipediaArticles, profile, "speakWikipediaArticles");
    }

    /**
     * force bypasses both the speakEnabled check and the duplicate check; queued and priority go
     * unchanged to the SpeechQueue.
     */
    public final void speak(String message, boolean priority, boolean queued, boolean force) {
        if (!this.speakEnabled && !force) {
            return;
        }

        // skip repeating the same message within ten seconds
        if (!force) {
            if (message.equals(this.lastMessage)) {
                if (GeoMath.now() - this.lastSpokenTime < 10000L) {
                    return;
                }
            }
        }

        // Recorded before the null check, so the duplicate window starts even when there is no
        // speech queue.
        this.lastMessage = message;
        this.lastSpokenTime = GeoMath.now();
        SpeechQueue queue = this.speech;
        if (queue != null) {
            queue.enqueue(message, queued, priority);
        }

    }

    public final void setSpeakerVolume(int volume) {
        this.speakerVolume = volume;
        UserProfile profile = SessionController.getInstance().getRecorder();
        if (profile != null) {
            profile.setParameter("speakerVolume", "" + volume);
        }

        if (this.speech != null) {
            // Volume is rescaled from 0-100 to 0-255 with integer division, so 50 gives 127.
            this.speech.setVolume(this.speakerVolume * 255 / 100);
        }
    }

    /**
     * Stored and persisted as given. Unlike the constructor, this does not scale by 1000, so run
     * uses the value directly.
     */
    public final void setSpeakInterval(int interval) {
        this.speakInterval = interval;
        UserProfile profile = SessionController.getInstance().getRecorder();
        if (profile != null) {
            profile.setParameter("speakEveryXHalfMinutes", "" + interval);
        }
    }

    public final void setSummaryOnStop(boolean summaryOnStop) {
        this.summaryOnStop = summaryOnStop;
        UserProfile profile = SessionController.getInstance().getRecorder();
        ReportFormat.logFlag("", summaryOnStop, profile, "summaryOnStop");
    }

    public final void shutdown() {
        // interrupt wakes the worker from its sleep so that run returns, and join waits for that
        // before the singleton is cleared.
        if (this.worker != null) {
            this.worker.interrupt();

            try {
                this.worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        instance = null;
    }

    public final String formatDuration(long millis) {
        // Delegates to the speech queue, so initSpeech must have run.
        return this.speech.formatDuration(millis);
    }

    /**
     * Called by the constructor before the worker starts. It applies the tracker's voice language
     * and the current volume, then starts the queue.
     */
    public final void initSpeech() {
        this.speech = SpeechQueue.getInstance();
        this.speech.setLanguage(SessionController.getInstance().getTracker().getVoiceLanguage());
        this.speech.setVolume(this.speakerVolume * 255 / 100);
        this.speech.start();
    }
}

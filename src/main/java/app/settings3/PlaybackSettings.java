/*
 * Builds a paged settings list whose check boxes, select buttons and labels mirror the
 * spoken-announcement options of the TalkingInformationEngine singleton, plus one vibration option
 * held by the SessionController tracker. The constructor reads each current value into its widget
 * and adds the widgets in turn. onComponent receives the widget the user changed, identifies it by
 * reference and writes its new state back through the paired setter. Navigation buttons go to the
 * PagedListView base, and onKeyPress maps one key code onto the left button.
 */
package app.settings3;

import app.announcer.TalkingInformationEngine;
import app.core.ActionDispatcher;
import app.core.Component;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.SwipeSelectButton;
import app.select.Widget;
import app.session.SessionController;
import app.skin.Skin;
import app.ui.PagedListView;
import app.util.UnitFormat;
import i18n.Translations;

public final class PlaybackSettings extends PagedListView {

    /**
     * Which engine value each widget shows and sets is defined only by the constructor and
     * onComponent, not by the field name. For example, subtitlesSwitch reads isSpeakSpeed and
     * writes setSpeakSpeed. A new switch needs both a read in the constructor and a branch in
     * onComponent.
     */
    RulerWidget timeLabel = new RulerWidget("", null, Translations.getLine(320) + ":");
    CheckBoxWidget masterSwitch = new CheckBoxWidget("masterSwitch", Translations.getLine(321));

    /**
     * Selecting this entry speaks a fixed sample phrase; see onComponent.
     */
    Widget vodlLink = new Widget("", "vodl", "<" + Translations.getLine(322) + ">");
    RulerWidget spacer = new RulerWidget("", null, "");
    RulerWidget volumeLabel = new RulerWidget("", null, Translations.getLine(323) + ":");
    CheckBoxWidget subtitlesSwitch = new CheckBoxWidget("", Translations.getLine(63));
    CheckBoxWidget captionsSwitch = new CheckBoxWidget("", Translations.getLine(127));
    CheckBoxWidget audioSwitch = new CheckBoxWidget("", Translations.getLine(330));
    CheckBoxWidget hdSwitch = new CheckBoxWidget("", Translations.getLine(331));
    CheckBoxWidget loopSwitch = new CheckBoxWidget("", Translations.getLine(324));
    CheckBoxWidget autoplaySwitch = new CheckBoxWidget("", Translations.getLine(608));
    CheckBoxWidget rememberSwitch = new CheckBoxWidget("", Translations.getLine(325));
    CheckBoxWidget skipSwitch = new CheckBoxWidget("", Translations.getLine(326));
    CheckBoxWidget nightSwitch = new CheckBoxWidget("", Translations.getLine(479));
    CheckBoxWidget dimSwitch = new CheckBoxWidget("", Translations.getLine(481));
    CheckBoxWidget gestureSwitch = new CheckBoxWidget("", Translations.getLine(480));
    CheckBoxWidget pipSwitch = new CheckBoxWidget("", Translations.getLine(483));
    CheckBoxWidget zoomSwitch = new CheckBoxWidget("", Translations.getLine(22));
    CheckBoxWidget rotateSwitch = new CheckBoxWidget("", Translations.getLine(25));
    CheckBoxWidget bufferSwitch = new CheckBoxWidget("", Translations.getLine(196));
    CheckBoxWidget cacheSwitch = new CheckBoxWidget("", Translations.getLine(641));
    CheckBoxWidget proxySwitch = new CheckBoxWidget("", Translations.getLine(844));
    CheckBoxWidget scaleSwitch = new CheckBoxWidget("", Translations.getLine(248));
    CheckBoxWidget speedSwitch = new CheckBoxWidget("", Translations.getLine(533));
    CheckBoxWidget lockSwitch = new CheckBoxWidget("", Translations.getLine(327));
    CheckBoxWidget qualitySwitch = new CheckBoxWidget("", Translations.getLine(328));
    CheckBoxWidget syncSwitch = new CheckBoxWidget("", Translations.getLine(184));
    CheckBoxWidget mirrorSwitch = new CheckBoxWidget("", Translations.getLine(334));

    CheckBoxWidget placemarksSwitch = new CheckBoxWidget("", Translations.getLine(59));
    CheckBoxWidget wikipediaSwitch = new CheckBoxWidget("", Translations.getLine(604));
    RulerWidget sectionTitle = new RulerWidget("", null, Translations.getLine(705));
    RulerWidget separator = new RulerWidget("", null, "");

    RulerWidget infoLabel = new RulerWidget("", null, Translations.getLine(18) + ":");
    CheckBoxWidget trackerSwitch = new CheckBoxWidget("", Translations.getLine(701));
    CheckBoxWidget onlyDuringTrainingSwitch = new CheckBoxWidget("", Translations.getLine(532));
    CheckBoxWidget playSoundsSwitch = new CheckBoxWidget("", Translations.getLine(520));
    CheckBoxWidget muteMusicSwitch  = new CheckBoxWidget("", Translations.getLine(805));
    CheckBoxWidget summaryOnStopSwitch = new CheckBoxWidget("", Translations.getLine(531));

    /**
     * Aligned by index with the frequencyList options, because onComponent stores
     * frequencyValues[selected index]. The translated option string must therefore list its
     * choices in this same order and count.
     */
    int[] frequencyValues;
    SelectButton frequencyList;
    /**
     * Options run from 5% to 100% in steps of 5, so option index n stands for a volume of (n + 1)
     * * 5.
     */
    SwipeSelectButton volumeList;

    public PlaybackSettings() {
        super("", Translations.getLine(321), "-", Translations.getLine(73), null);

        new RulerWidget("", null, ""); // Spacer
        // Engine values are read into the widgets only in this constructor.
        TalkingInformationEngine tie = TalkingInformationEngine.getInstance(); 
        
        addItem(timeLabel);

        masterSwitch.setChecked2(tie.isSpeakEnabled());
        addItem(masterSwitch);

        // Announcement interval
        frequencyValues = new int[]{1, 2, 4, 6, 10, 20, 40, 60, 120,
            -250, -500, -1000, -2000, -5000, -10000, -20000};
        // The translated text holds all interval labels separated by '|'. Its $u placeholder is
        // replaced with the current distance unit before splitting, so each label carries the
        // unit.
        String intervals = Translations.getLine(329);

        // Insert the distance unit
        intervals = intervals.replace("$u", UnitFormat.distanceUnitLabel());

        String[] options = intervals.split("\\|");
        frequencyList = new SelectButton("frequency", Translations.getLine(122),
                options, 0);
        // Selects the option whose value equals the stored interval; a stored -500, for example,
        // selects index 10. If nothing matches, the index 0 given to the constructor stays
        // selected.
        for (int i = 0; i < frequencyValues.length; i++) {
            if (tie.getSpeakInterval() == frequencyValues[i]) {
                frequencyList.setSelectedIndex(i);
            }
        }
        addItem(frequencyList);

        // Speaker volume list
        options = new String[20];
        // i runs 5, 10, ... 100 while n runs 0 to 19, filling all 20 slots with labels from "5%"
        // to "100%".
        for (int i = 5, n = 0; i <= 100; i += 5, n++) {
            options[n] = i + "%";
        }

        volumeList = new SwipeSelectButton("volume", Translations.getLine(333), options, 0);
        // Round to a multiple of 5
        int lastVolume = (tie.getSpeakerVolume() + 3) / 5 * 5;
        // The stored volume is moved onto a multiple of 5 by adding 3 and truncating, so it names
        // one of the labels: 51 gives 54 / 5 * 5 = 50, and 52 gives 55.
        volumeList.selectOption((lastVolume) + "%");
        addItem(volumeList);

        addItem(vodlLink);
        addItem(spacer);
        addItem(volumeLabel);

        subtitlesSwitch.setChecked2(tie.isSpeakSpeed());
        addItem(subtitlesSwitch);

        captionsSwitch.setChecked2(tie.isSpeakAverageSpeed());
        addItem(captionsSwitch);

        audioSwitch.setChecked2(tie.isSpeakPace());
        addItem(audioSwitch);
        
        hdSwitch.setChecked2(tie.isSpeakAveragePace());
        addItem(hdSwitch);

        bufferSwitch.setChecked2(tie.isSpeakCalories());
        addItem(bufferSwitch);
        
        cacheSwitch.setChecked2(tie.isSpeakHeartRate());
        addItem(cacheSwitch);
        
        proxySwitch.setChecked2(tie.isSpeakHeartRateZone());
        addItem(proxySwitch);

        loopSwitch.setChecked2(tie.isSpeakDirection());
        addItem(loopSwitch);
        
        // Indented by 10 dp with text style 2, set under loopSwitch. It reads
        // isSpeakDirectionOnlyOffRoute, while loopSwitch reads isSpeakDirection.
        autoplaySwitch.setLeftOffset(ActionDispatcher.dp(10));
        autoplaySwitch.setChecked2(tie.isSpeakDirectionOnlyOffRoute());
        autoplaySwitch.setTextStyle(2);
        addItem(autoplaySwitch);

        rememberSwitch.setChecked2(tie.isSpeakNaviRoute());
        addItem(rememberSwitch);

        skipSwitch.setChecked2(tie.isSpeakDistanceToWaypoint());
        addItem(skipSwitch);

        nightSwitch.setChecked2(tie.isSpeakRemainingTime());
        addItem(nightSwitch);
        
        dimSwitch.setChecked2(tie.isSpeakEstimatedDuration());
        addItem(dimSwitch);
        
        pipSwitch.setChecked2(tie.isSpeakVirtualLead());
        addItem(pipSwitch);
        
        gestureSwitch.setChecked2(tie.isSpeakArrivalTime());
        addItem(gestureSwitch);

        zoomSwitch.setChecked2(tie.isSpeakDistance());
        addItem(zoomSwitch);

        rotateSwitch.setChecked2(tie.isSpeakAltitude());
        addItem(rotateSwitch);

        scaleSwitch.setChecked2(tie.isSpeakTime());
        addItem(scaleSwitch);

        speedSwitch.setChecked2(tie.isSpeakLap());
        addItem(speedSwitch);

        lockSwitch.setChecked2(tie.isSpeakTimeOfDay());
        addItem(lockSwitch);

        qualitySwitch.setChecked2(tie.isSpeakGPSInfo());
        addItem(qualitySwitch);

        syncSwitch.setChecked2(tie.isSpeakSensorInfo());
        addItem(syncSwitch);

        mirrorSwitch.setChecked2(tie.isSpeakBatteryWarning());
        addItem(mirrorSwitch);

        addItem(separator);

        placemarksSwitch.setChecked2(tie.isSpeakPlacemarks());
        addItem(placemarksSwitch);

        wikipediaSwitch.setChecked2(tie.isSpeakWikipediaArticles());
        addItem(wikipediaSwitch);

        // Styled with text style 2 like autoplaySwitch, but with a wider 20 dp indent and the
        // skin's labelFG color.
        sectionTitle.setTextStyle(2);
        sectionTitle.setLeftOffset(ActionDispatcher.dp(20));
        sectionTitle.setTextColor(Skin.getColor("labelFG"));
        addItem(sectionTitle);

        addItem(separator);
        addItem(infoLabel);
        // The vibration option belongs to the session tracker, not the talking engine.
        // trackerSwitch is therefore read here and written in onComponent through
        // SessionController.
        SessionController sc = SessionController.getInstance();
        
        trackerSwitch.setChecked2(sc.getTracker().isVibrationEnabled());
        addItem(trackerSwitch);

        onlyDuringTrainingSwitch.setChecked2(tie.isOnlyDuringTraining());
        addItem(onlyDuringTrainingSwitch);

        playSoundsSwitch.setChecked2(tie.isPlaySounds());
        addItem(muteMusicSwitch);

        muteMusicSwitch.setChecked2(tie.isMuteMusic());
        addItem(playSoundsSwitch);

        summaryOnStopSwitch.setChecked2(tie.isSummaryOnStop());
        addItem(summaryOnStopSwitch);
    }

    /**
     * Compares the changed component by reference against each field and copies that widget's
     * current state to its one paired setter. Components matching no branch are ignored, apart
     * from the three navigation buttons, which go to the base class.
     */
    @Override
    public final void onComponent(Component c) {
        TalkingInformationEngine tie = TalkingInformationEngine.getInstance();
        if (c == subtitlesSwitch) {
            tie.setSpeakSpeed(subtitlesSwitch.isChecked());
        } else if (c == captionsSwitch) {
            tie.setSpeakAverageSpeed(captionsSwitch.isChecked());
        } else if (c == audioSwitch) {
                tie.setSpeakPace(audioSwitch.isChecked());
        } else if (c == hdSwitch) {
                tie.setSpeakAveragePace(hdSwitch.isChecked());
        } else if (c == bufferSwitch) {
                tie.setSpeakCalories(bufferSwitch.isChecked());
        } else if (c == cacheSwitch) {
                tie.setSpeakHeartRate(cacheSwitch.isChecked());
        } else if (c == proxySwitch) {
                tie.setSpeakHeartRateZone(proxySwitch.isChecked());
        } else if (c == loopSwitch) {
            tie.setSpeakDirection(loopSwitch.isChecked());
        } else if (c == autoplaySwitch) {
            tie.setSpeakDirectionOnlyOffRoute(autoplaySwitch.isChecked());
        } else if (c == rememberSwitch) {
                tie.setSpeakNaviRoute(rememberSwitch.isChecked());
        } else if (c == skipSwitch) {
                tie.setSpeakDistanceToWaypoint(skipSwitch.isChecked());
        } else if (c == nightSwitch) {
            tie.setSpeakRemainingTime(nightSwitch.isChecked());
        } else if (c == dimSwitch) {
                tie.setSpeakEstimatedDuration(dimSwitch.isChecked());
        } else if (c == gestureSwitch) {
                tie.setSpeakArrivalTime(gestureSwitch.isChecked());
        } else if (c == pipSwitch) {
                tie.setSpeakVirtualLead(pipSwitch.isChecked());
        } else if (c == zoomSwitch) {
                tie.setSpeakDistance(zoomSwitch.isChecked());
        } else if (c == rotateSwitch) {
            tie.setSpeakAltitude(rotateSwitch.isChecked());
        } else if (c == scaleSwitch) {
            tie.setSpeakTime(scaleSwitch.isChecked());
        } else if (c == speedSwitch) {
                tie.setSpeakLap(speedSwitch.isChecked());
        } else if (c == lockSwitch) {
                tie.setSpeakTimeOfDay(lockSwitch.isChecked());
        } else if (c == qualitySwitch) {
                tie.setSpeakGPSInfo(qualitySwitch.isChecked());
        } else if (c == syncSwitch) {
                tie.setSpeakSensorInfo(syncSwitch.isChecked());
        } else if (c == mirrorSwitch) {
                tie.setSpeakBatteryWarning(mirrorSwitch.isChecked());
        } else if (c == wikipediaSwitch) {
                tie.setSpeakWikipediaArticles(wikipediaSwitch.isChecked());
        } else if (c == placemarksSwitch) {
                tie.setSpeakPlacemarks(placemarksSwitch.isChecked());
        } else if (c == summaryOnStopSwitch) {
            tie.setSummaryOnStop(summaryOnStopSwitch.isChecked());
        } else if (c == muteMusicSwitch) {
                tie.setMuteMusic(muteMusicSwitch.isChecked());            
        } else if (c == playSoundsSwitch) {
            tie.setPlaySounds(playSoundsSwitch.isChecked());
        } else if (c == onlyDuringTrainingSwitch) {
                tie.setOnlyDuringTraining(onlyDuringTrainingSwitch.isChecked());
        } else if (c == trackerSwitch) {
            // The tracker is fetched from the singleton on each change rather than kept in a
            // field.
            SessionController sc = SessionController.getInstance();
            sc.getTracker().setVibrationEnabled(trackerSwitch.isChecked());
        } else if (c == masterSwitch) {
            tie.setSpeakEnabled(masterSwitch.isChecked());
        } else if (c == volumeList) {
            // Turns the option index back into a percentage, the inverse of the labels built in
            // the constructor: index 0 gives 5 and index 19 gives 100.
            tie.setSpeakerVolume((volumeList.getSelectedIndex() + 1) * 5);
        } else if (c == frequencyList) {
            // Stores the value aligned with the chosen option; choosing index 9, for example,
            // stores -250.
            tie.setSpeakInterval(frequencyValues[frequencyList.getSelectedIndex()]);
        } else if (c == vodlLink) {
            // Speaks the fixed text "1 2 3 4 5" through the engine, so the current settings can be
            // heard at once.
            tie.speak("1 2 3 4 5", true, true, true);
        } else if (c == leftButton || c == upButton || c == downButton) {
            super.onComponent(c);
        }
    }

    @Override
    public final boolean onKeyPress(char c, int keyCode, boolean shift) {
        // Key code 4 is consumed here when a left button exists: the button's listener is
        // notified, and returning true keeps the base class from also handling the key. Any other
        // key, or key code 4 with no left button, goes to PagedListView.
        if (keyCode == 4 && leftButton != null) {
            leftButton.notifyListener();
            return true;
        }
        return super.onKeyPress(c, keyCode, shift);
    }

}

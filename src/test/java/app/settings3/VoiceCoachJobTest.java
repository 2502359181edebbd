package app.settings3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import de.alsanor.rungps_lite.AppHarness;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The voice coach. The voice is tested from its settings, announcements every 0.25 km with
 * the pace instead of the speeds are chosen; a training is started, run for 300 m and split into a lap, and the battery
 * runs low: what the text-to-speech engine is given to speak.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class VoiceCoachJobTest
{
    @Test
    public void voiceCoachSpeaksTestSummaryLapAndAlert() throws Exception
    {
        AppHarness.startToMainScreen();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine reports that it is ready, as Android's would.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        AppHarness.tap(335, 25);   // MENU
        AppHarness.tap(270, 280);  // Voice
        PlaybackSettings voice = (PlaybackSettings) AppHarness.current();
        assertEquals("Test voice", voice.vodlLink.getLabel());
        SensorsJobTest.tapOn(voice.vodlLink);
        awaitSpoken(tts, "1 2 3 4 5");

        SensorsJobTest.tapOn(voice.frequencyList);
        AppHarness.tap(150, 511);  // 0.25 km
        AppHarness.tap(100, 615);  // OK
        voice = (PlaybackSettings) AppHarness.current();
        SensorsJobTest.tapOn(voice.subtitlesSwitch);  // speed off
        SensorsJobTest.tapOn(voice.captionsSwitch);   // average speed off
        SensorsJobTest.tapOn(voice.audioSwitch);      // pace on
        assertTrue(voice.audioSwitch.isChecked());
        AppHarness.tap(100, 615);  // Back

        long t = System.currentTimeMillis();
        AppHarness.gps(48.0, 11.0, 500, 3.3f, t);
        AppHarness.tap(50, 100);   // Start
        AppHarness.idle(11);       // the start delay
        awaitSpoken(tts, "Training started");
        // 300 m north in 90 s: 3.3 m/s, 5 min/km.
        for (int i = 1; i <= 10; i++)
            AppHarness.gps(48.0 + i * 0.00027, 11.0, 500, 3.3f, t + i * 9000L);
        String summary = awaitSpoken(tts, "Distance");
        assertTrue(summary, summary.matches("Distance 0[.,]\\d\\d km"));
        String pace = awaitSpoken(tts, "Pace");
        assertTrue(pace, pace.matches("Pace [45] minutes \\d+ seconds *"));

        AppHarness.tap(310, 100);  // Lap
        awaitSpoken(tts, "Lap");

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 14);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        AppHarness.idle(2);
        awaitSpoken(tts, "Battery: critical");
    }

    /** The first text spoken that starts with the given words, waited for up to ten seconds. */
    static String awaitSpoken(TextToSpeech tts, String start) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            List<String> spoken = shadowOf(tts).getSpokenTextList();
            for (String text : spoken)
                if (text.startsWith(start))
                    return text;
            // The engine tells when it has spoken the last text, as Android's does.
            Bundle params = ShadowTextToSpeech.getLastParams();
            if (params != null)
                ((UtteranceProgressListener) SensorsJobTest.field(tts, TextToSpeech.class, "mUtteranceProgressListener"))
                        .onDone(params.getString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID));
            Thread.sleep(100);
            AppHarness.idle(0.1);
        }
        throw new AssertionError("not spoken: " + start + " in " + shadowOf(tts).getSpokenTextList());
    }
}

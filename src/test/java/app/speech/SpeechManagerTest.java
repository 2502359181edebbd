package app.speech;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import config.AppConfig;
import de.alsanor.rungps_lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeechManagerTest
{
    @Test
    public void engineStartMapsTheEarconsToTheirSounds()
    {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.packageName = context.getPackageName();
        SpeechManager.init(context);
        SpeechManager.enable();
        SpeechManager speech = SpeechManager.getInstance();
        speech.onInit(TextToSpeech.SUCCESS);
        assertEquals(R.raw.ding, speech.dingId);
        assertEquals(R.raw.message, speech.messageId);
    }
}

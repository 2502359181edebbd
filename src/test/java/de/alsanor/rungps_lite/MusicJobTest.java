package de.alsanor.rungps_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.media.MusicRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Music. The player's track change reaches the app, the volume keys change the music
 * volume. The music player field is placed by a long press on a field, which the free edition
 * answers with its upgrade offer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class MusicJobTest
{
    @Test
    public void nowPlayingAndVolumeKeys() throws Exception
    {
        AppHarness.startToMainScreen();
        Context app = RuntimeEnvironment.getApplication();
        Intent track = new Intent("com.android.music.metachanged");
        track.putExtra("artist", "The Runners");
        track.putExtra("track", "Long Road");
        app.sendBroadcast(track);
        AppHarness.idle(1);
        assertEquals("Long Road: The Runners", MusicRemote.getNowPlaying());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        AppHarness.key(KeyEvent.KEYCODE_VOLUME_UP);
        AppHarness.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(volume + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AppHarness.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A long press on the cadence field, to choose the music player for it.
        long down = SystemClock.uptimeMillis();
        AppHarness.screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 270, 590, 0));
        Thread.sleep(1600);
        AppHarness.screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_UP, 270, 590, 0));
        AppHarness.draw();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(AppHarness.current() == null);
    }
}

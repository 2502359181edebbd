package app.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

// Remote control for a multimedia player running on the device
public final class MusicRemote {

    // Music information
    private static String title = "";
    private static String artist = "";

    public MusicRemote() {

    }


    // Get presently playing music title
    public final static String getTitle() {
        return title;
    }

    // Get presently playing music artist
    public final static String getArtist() {
        return artist;
    }

    // Returns recently playing music signature
    public final static String getNowPlaying() {
        return getTitle() + ": " + getArtist();
    }

    static Context context;


    // Sends a command to music application
    // cmdType: The type of the command
    // Returns false, if no context is set
    private boolean sendCommand(final String cmdType) {
        if (context == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", cmdType);
        context.sendBroadcast(intent);
        return true;
    }

    // Set presently playing music title
    // value: Name of the music
    public final static void setTitle(final String value) {
        title = value;
    }

    // Set the context
    // cxt: The new context
    public static void setContext(final Context cxt) {
        context = cxt;
    }

    // Set presently playing music artist
    // value: Name of the artist
    public final static void setArtist(final String value) {
        artist = value;
    }

    // Skips to the next track
    // Returns false, if no context is set
    public final boolean sendNext() {
        return sendCommand("next");
    }

    // Starts playback of music
    // Returns false, if no context is set
    public final boolean sendPlay() {
        return sendCommand("play");
    }

    // Goes back to the previous track
    // Returns false, if no context is set
    public final boolean sendPrevious() {
        return sendCommand("previous");
    }

    // Pauses playback of music
    // Returns false, if no context is set
    public final boolean sendPause() {
        return sendCommand("pause");
    }


}

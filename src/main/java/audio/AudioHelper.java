/*
 * Offers a static audio setup hook, which looks up the audio manager and changes no setting, and a
 * MediaPlayer completion callback with an empty body.
 */
package audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public final class AudioHelper implements MediaPlayer.OnCompletionListener {	
	
	public static void configureAudio(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}	
	
	
	// required by MediaPlayer.OnCompletionListener
	public void onCompletion(MediaPlayer mp) {		
	}
}

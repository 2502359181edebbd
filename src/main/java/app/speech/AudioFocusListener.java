package app.speech;

import android.media.AudioManager;

/**
 *
 * AUDIO FOCUS LISTENER
 * AUDIO FOCUS LISTENER allows an application to manage state changes with other audio players.
 * 
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	/** Holds audio manager instance*/
	AudioManager audioManager;
	/** Whether audio focus is currently held, is initially false*/
	boolean focusHeld=false;
	/** Focus changes are ignored */
	public final void onAudioFocusChange(int focusChange) {}
	
	public AudioFocusListener(AudioManager audioManager) {
		super();
		this.audioManager = audioManager;
	}
}

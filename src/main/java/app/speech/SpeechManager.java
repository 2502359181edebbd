package app.speech;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

import config.AppConfig;

/**
 *
 * SPEECH MANAGER
 * SPEECH MANAGER does text-to-speech conversion. 
 * 
 */
public final class SpeechManager implements 	TextToSpeech.OnInitListener,
												TextToSpeech.OnUtteranceCompletedListener
{
	/** Default language is English.*/
	static String language="EN";
	/** Singleton pattern instance*/
	static SpeechManager instance=null;
	/** Audio focus listener instance */
	static AudioFocusListener focusListener=null;
	/** Audio manager instance*/
	static AudioManager audioManager=null;
	/** Application's speech is enabled */
	static boolean enabled=false;
	/** Application specific context */
	static Context appContext = null;
	/** Speaker volume*/
	int volume=255;
	/** Set once the TTS engine has been initialized */
	boolean ready = false;
	static Thread speakingThread = null;
	TextToSpeech tts = 	null;

	int dingId = 0;

	int messageId = 0;
	static int utteranceCounter = 0;

	static String appliedLanguage="";


	/**
	 * Verifies the engine support for language. If it is supported, engine will be set with this new language.
	 */
	final void applyLanguage() {
		// appliedLanguage is set even when the engine rejects the language, so an unsupported
		// language is not retried until shutdown clears it.
		if(!language.equals(appliedLanguage))
		{
			Locale loc = new Locale(language);

			int result = tts.setLanguage(loc);

			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e(AppConfig.appName, "Language "+language+" is not available.");
			}

			appliedLanguage=language;
		}
	}

	/** Initializes TTS engine and maps earcons*/
	public final void onInit(final int status) {
		if(status == TextToSpeech.SUCCESS) {
			// ready becomes true only on SUCCESS. speak does nothing until then.
			ready = true;

			final Resources resources = appContext.getResources();
			dingId = resources == null ? -1 : resources.getIdentifier("ding", "raw",
					AppConfig.packageName);
			messageId = resources == null ? -1 : resources.getIdentifier("message", "raw",
					AppConfig.packageName);

			tts.setOnUtteranceCompletedListener(this);
			
			// The earcon names registered here are the only bracketed prefixes that speak can
			// play.
			if(tts.addEarcon("[ding]", AppConfig.packageName, dingId)!=TextToSpeech.SUCCESS)Log.d(AppConfig.appName,"Cannot map speech");
			if(tts.addEarcon("[message]", AppConfig.packageName, messageId)!=TextToSpeech.SUCCESS)Log.d(AppConfig.appName,"Cannot map speech");
		} else {
			Log.e(AppConfig.appName, "Could not initialize TextToSpeech.");
		}
	}


	/** Singleton pattern constructor*/
	private SpeechManager() {
		super();
	}

	/** 
	 * Creates a new instance of SpeechManager which uses singleton pattern.
	 *  It initializes the TTS engine if speech manager is called to enable TTS.
	 */ 
	public static synchronized SpeechManager getInstance() {
		if(instance == null) instance = new SpeechManager();
		// The engine is created only after init and enable. A later getInstance call creates it if
		// enable came after the first call. onInit arrives asynchronously on this instance.
		if(instance.tts == null && appContext != null && enabled)
			try {
				instance.tts =
					new TextToSpeech(appContext, instance);
			} catch(Exception e) {
				Log.e(AppConfig.appName, "TTS not present", e);
			}
			return instance;
	}

	/**
	 * Return enabled!
	 * 
	 * @return enabled
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Given application specific context, it creates audio manager instance and audio focus listener.
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		appContext=context;
		audioManager=(AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		focusListener=new AudioFocusListener(audioManager);
	}

	/**
	 * Enables tts engine for the application
	 */
	public static void enable() {
		SpeechManager.enabled=true;
	}

	public static void installTtsData() {
		Intent installIntent = new Intent();
		installIntent.setAction(
				TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		// appContext must have been set by init.
		appContext.startActivity(installIntent);
	}

	/** Stops and shuts down the tts engine and releases the singleton instance*/
	public final void shutdown() {
		if(tts != null)
		{
			try {
					tts.stop(); 
					tts.shutdown();
			} catch (Exception e) { /* ignore */ }
		}

		// Resetting both fields makes the next instance apply "EN" again. Static fields such as
		// enabled and appContext are kept.
		appliedLanguage="";
		language="EN";
		SpeechManager.instance=null;
	}

	/** 
	 * Being a singleton pattern, speak function uses class object tts to play sound.
	 * 
	 * @param text
	 */
	protected final synchronized void speak(String text) {

		if(!ready) return;

		applyLanguage();

		HashMap<String, String> myHashAlarm = new HashMap<String, String>();
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM,	// Music
				String.valueOf(AudioManager.STREAM_MUSIC));		// Music
		// Volume 0..255 maps to 0..1. For example, 255 gives 1.0 and 128 gives about 0.50.
		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_VOLUME,
				String.valueOf(volume/255f));


		int offsetPos = 0;
		// text must be non-empty, because charAt(0) throws on an empty string.
		if(text.charAt(offsetPos) == '[') {
			// an earcon
			int tail = text.indexOf(']');
			if(tail > 0)
			{
				final String playthis = text.substring(offsetPos, tail+1);
				// The earcon map has no utterance id yet, so only the spoken text triggers the
				// completion interrupt.
				tts.playEarcon(playthis, TextToSpeech.QUEUE_ADD, myHashAlarm);
				// drop out if no message
				offsetPos = tail+1;
				text = text.substring(offsetPos).trim();
				if(text.length() == 0) return;
			}
		}

		speakingThread = Thread.currentThread();

		myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,String.valueOf(++utteranceCounter));
		if(tts.speak(text, TextToSpeech.QUEUE_ADD, myHashAlarm) == TextToSpeech.ERROR) {
			Log.d(AppConfig.appName,"TTS cannot speak");
			return;
		}
		// This sleeps 500 ms per character, so 10 characters take 5 s. The method stays
		// synchronized while it sleeps, so callers are serialized. onUtteranceCompleted or
		// SpeechQueue.stop can cut the sleep short.
		try {
			// Approximate duration required for a complete saying.
			Thread.sleep(text.length() * 500L);
		} catch (InterruptedException IEe) {/*ignore*/}

	}

	/**
	 *  This interrupts the speaking thread once the most recent utterance has completed.
	 */
	public final void onUtteranceCompleted(String utteranceId)
	{
		try	{
			final int idv = Integer.parseInt(utteranceId);
			// Only completion of the most recent id wakes the speaker. Earlier utterances, and
			// callbacks with a null id, do not.
			final int diff = utteranceCounter - idv;
			if(diff == 0 && speakingThread != null)
				speakingThread.interrupt();

		}
		catch (NumberFormatException nfe){
			Log.e(AppConfig.appName, "Unknown utterance id"+utteranceId,nfe);
		}
	}

}

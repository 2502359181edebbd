package app.speech;

import android.media.AudioManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Vector;

import config.AppConfig;
import i18n.TranslationsFallback;
import app.announcer.TalkingInformationEngine;

/** 
 * SPEECH QUEUE 
 * SPEECH QUEUE is a queue for the queue of incoming speeches as strings.
 * It follows the FIFO policy for dequeuing the incoming speeches.
 */
public final class SpeechQueue implements Runnable {
	/** Singleton pattern instance */
    static SpeechQueue instance = null;

    Thread thread;
    /** A flag of flow control */
    boolean stopped = false;
    /** Holds incoming speeches*/
    Vector pending = new Vector();

    /** Hold current language*/
    String queueLanguage = null;

    /**
     * Controls if there are any incoming speeches to speak out.
     * Lock is used to check it pending has elements while there are concurrent threads which enqueue.
     * During this check, if there are no elements in pending, false is returned.
     * 
     * @return boolean
     */
    public final boolean hasPending() {
    	int pendingSize=0;
    	synchronized(pending) {
    		pendingSize=pending.size();
    	}
		return pendingSize > 0;
	}
    
    /** 
     * Enqueue() enqueues incoming sentence into incoming speeches queue (pending)structure.
     * It adds a lock on enqueue to ensure no concurrent call is possible.
     * 
     * @param msg: text of new sentence
     * @param wait: if it is not set, the calling thread waits until the queue is empty.
     * @param fifo: add to the front of the queue if request is urgent.
     */
    public final void enqueue(final String msg, final boolean wait, boolean fifo) {
    	// Messages are dropped until setLanguage has run.
    	if(queueLanguage == null) return;
    	synchronized(pending) {
    		// Drops the tail element before inserting, which keeps the queue at 16 entries or
    		// fewer.
    		if(pending.size() > 15) pending.remove(pending.size()-1);
    		if(fifo) pending.insertElementAt(msg,0);
    		else pending.add(msg);
    	}

    	if(!wait) {
    		Thread.yield();
    		// Polls every 2 s until the queue drains. An interrupt does not end the wait.
    		while(hasPending() && !AppConfig.debugEnabled) try {
    			Thread.sleep(2 * 1000);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Reconstructs time with hour and minute for a given calendar object.
     * 
     * @param info: prefix
     * @param c: calendar object which holds current time
     * @param wait: if it is not set, the calling thread waits until the queue is empty.
     */
    public final void sayTime(String info, Calendar c, boolean wait) {
    	String sentence;

    	// Hour 1 uses the "1_" token instead of a digit. Minutes are not zero-padded, so 14:05 in
    	// DE gives "info 14 Uhr 5".
    	if("DE".equals(this.queueLanguage)) {
    			sentence=info+" "+
    			//time constructor
    				(c.get(Calendar.HOUR_OF_DAY) == 1 ?
    						"1_" : ""+c.get(Calendar.HOUR_OF_DAY))+
    				//end of time constructor
    				" Uhr "+c.get(Calendar.MINUTE);
    	}
    	else {
    			sentence=info+" "+
    			//time constructor
    				(c.get(Calendar.HOUR_OF_DAY) == 1 ?
    						"1_" : ""+c.get(Calendar.HOUR_OF_DAY))+
    				":"+
    				//end of time constructor
    				c.get(Calendar.MINUTE);
    	}

    	enqueue(sentence, wait, false);
    }
    
    /** 
     * This builds a formatted duration for a given duration. 
     * Duration is long, number of milliseconds. The result lists hours and minutes where present, followed by seconds.
     * Formatted time is a string with name of unit and number of units.
     * 
     * @param dur: duration as long, number of milliseconds
     * 
     * @return string
     */
    public final String formatDuration(long dur) {
		String durationText = "";
		int t = (int)(dur/1000);			// total seconds
		int h = t/3600;
		t-=h*3600;
		int m = t/60;
		t-=m*60;
		int s = t;
		if(h == 1) durationText += TranslationsFallback.getLine(768) + " ";
		if(h > 1) durationText += h+" "+TranslationsFallback.getLine(769)+" ";
		if(m == 1) durationText += TranslationsFallback.getLine(770)+" ";
		if(m > 1) durationText += m+" "+TranslationsFallback.getLine(771)+" ";
		durationText += (s == 1 ? TranslationsFallback.getLine(772)
							    : ""+s+" "+TranslationsFallback.getLine(773))+" ";
		return durationText;
    }
    
    /** 
     * Gives prefix, suffix, and a formatted duration for a given dur to enqueue().
     * Constructed phrase will be enqueued as a new sentence.
     * 
     * @param pre: prefix as string
     * @param post: suffix as string
     * @param dur: duration as long. It is milliseconds.
     * @param wait: if it is not set, the calling thread waits until the queue is empty.
     */
    public final void sayDuration(String pre, String post, long dur, boolean wait) {
    	enqueue(pre +" "+ formatDuration(dur) +" "+post, wait, false);
    }
    
    /** Language is set using this method*/
    public final void setLanguage(final String lang) {
    	// Translations are reloaded only when the language actually changes. SpeechManager picks
    	// up the language lazily in its next speak call.
    	if(!lang.equals(queueLanguage)) {
    		queueLanguage = lang;
    		SpeechManager.language = lang;
    		TranslationsFallback.load();
    	}
    }

    /**
     * Runs the text to speech (TTS) engine to speak out the incoming messages.
     * Before speaking pending messages, audio focus is requested if music should be muted.
     * Audio focus is abandoned once no messages are pending.
     * To detect pending elements, lock is used to ensure no concurrent thread enqueues at the time of checking.
     * It dequeues elements of pending if there is any pending message.
     */
    public final void run() {
    	SpeechManager sm = SpeechManager.getInstance();
    	boolean askedAF = false; // false so we ask the first time
		while(!AppConfig.debugEnabled && !this.stopped) {
			if(this.hasPending()) {
                if (askedAF == false)
                {
        			boolean gotFocus;

    	    		AudioFocusListener AFL = SpeechManager.focusListener;
    	    		AudioManager am;
    	    		// Focus is requested once per burst of messages, and only when music should be
    	    		// muted. Otherwise speaking proceeds without focus.
    	    		if(AFL != null && TalkingInformationEngine.getInstance().isMuteMusic()
    	    				&& (am = AFL.audioManager) != null && !AFL.focusHeld) 
    	    		{
    	    			int result = am.requestAudioFocus(AFL,
    	    					AudioManager.STREAM_MUSIC,							// Music
    	    					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);	// Temporary
    	    			if(result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
    	    				Log.d(AppConfig.appName,"Cannot get audio focus");
    	    			else
    	    				AFL.focusHeld=true;
    	    			gotFocus = AFL.focusHeld;
    	    		}
    	    		else
    	    		{
    	    			gotFocus = true;
    	    		}
    	    	
        			if(!gotFocus)
        			{
        				continue; // which will bypass the sleep and go immediately into the getting AF process
        			}
        			askedAF = true;
                }
                
                while(!AppConfig.debugEnabled && !this.stopped)
                {
                    try {	
                        String toSpeak=null;
                        // The size is read outside the lock, but the element is taken inside it.
                        // speak runs on this thread, so each message finishes before the next one
                        // is taken.
                        if(pending.size() > 0) {
                        	synchronized(pending) {
                        		toSpeak=(String)pending.elementAt(0);
                        		pending.remove(0); 
                        	}
                        }
                        if(toSpeak != null) {
                            sm.speak(toSpeak);
                        }
                        else
                        {
                        	break; // out of the inner loop that works on existing AF...
                        }

                    }
                    catch(Exception e) {
                    	Log.e(AppConfig.appName,"speaker", e);
                        break; // out of the loop that works on existing AF...
                    }
                }
                continue; // check the queue again without sleeping
			}
			else // not pending, so
			{
				// Focus is released only after an empty check, so a burst of messages keeps focus
				// throughout.
				if(askedAF)
				{
    	    		AudioFocusListener AFL = SpeechManager.focusListener;
    	    		if(AFL != null)
					{
    	    			AudioManager am = AFL.audioManager;
    	    			if(am != null && AFL.focusHeld)
    	    			{
    	    				// focusHeld is maintained here and in run, not by the ignored focus
    	    				// callbacks, so a focus loss is not reflected.
    	    				am.abandonAudioFocus(AFL);
    	    				AFL.focusHeld=false;
    	    			}
					}
					askedAF=false; // there may be another word to speak in the future...
				}
			}
			try {
				Thread.sleep(250);
			}
			catch (InterruptedException IEe)
			{
				/*ignore*/
			}
		}
		Log.d(AppConfig.appName, "Speaker is shutting down");
		// Clears the flag so a later start can run the loop again.
		stopped = false;
    }
    
    /**
     * A start method, creates a new thread using SpeechQueue 
     *
     */
    public final void start() {
    	thread = new Thread(this);
    	thread.setName("speaker");
    	thread.start();
    }
    /**
     * Sets the stopped flag, interrupts thread if thread and releases singleton instance
     */
    public final void stop() {
    	stopped = true;
    	Thread t = thread;
    	// The interrupt wakes the idle sleep or the sleep in speak, because speak runs on this
    	// thread.
    	if(t != null) t.interrupt();
    	SpeechQueue.instance=null;
    }
    /**
     * Set the std volume
     */
    public final void setVolume(int volume) {
    	// Expects 0..255, which speak scales to the engine's 0..1 volume.
    	SpeechManager.getInstance().volume=volume;
    }
    /** 
     * Creating a SpeechQueue instance in singleton pattern manner
     */
    public static synchronized SpeechQueue getInstance() {
    	if(instance == null) instance = new SpeechQueue();
    	return instance;
    }
}

/*
 * Timer task that gives its timer thread a Looper and then starts a heart-rate provider's
 * connection. TrainerUVService schedules it once, three seconds after start-up, when HRM
 * auto-connect is on.
 */
package de.alsanor.rungps_lite;

import android.os.Looper;

import app.model.HeartRateProvider;

import java.util.TimerTask;

final class LooperTimerTask extends TimerTask
{
	final HeartRateProvider task;
	
	LooperTimerTask(HeartRateProvider task)
	{
		this.task = task;
	}
	
	@Override
	public void run()
	{
		// Looper.prepare attaches a Looper to the timer thread, so a Handler created on this
		// thread by connect has one; prepare throws if called twice on a thread, so this task only
		// suits a single run per Timer.
		Looper.prepare();
		task.connect();
	}
}

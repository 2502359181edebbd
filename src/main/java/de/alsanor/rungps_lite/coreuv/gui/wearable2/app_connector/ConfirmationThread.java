/*
 * Sends a training confirmation to the watch on its own thread, because sendTrainingConfirmation
 * can block in blockingConnect.
 */
package de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector;

final class ConfirmationThread extends Thread 
	{
	
	final TheWearableListenerService t;
	final String trainingNameOnPhone;
	
	ConfirmationThread(TheWearableListenerService t, String trainingNameOnPhone)
		{
		this.t = t;
		this.trainingNameOnPhone = trainingNameOnPhone;
		}
	
	@Override
	public final void run()
		{
		TheWearableListenerService.sendTrainingConfirmation(t, trainingNameOnPhone);
		}
		

	}

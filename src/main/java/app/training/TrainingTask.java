package app.training;

import app.training2.TrainingProfile;

/**
 * A background step on one training; the subclass's run does the work.
 */
public abstract class TrainingTask extends Thread {
	protected final TrainingProfile training;

	protected TrainingTask(TrainingProfile training) {
		this.training = training;
	}
}

package app.main;

/**
 * Simple task class, that allows delegating a task by the controller
 */
final class StopControllerTask implements Runnable {
	/**
	 * Only forwards to checkActivityReady on the controller singleton, on whichever thread runs
	 * this.
	 */
	public final void run() {
		MainController.getInstance().checkActivityReady();
	}
}

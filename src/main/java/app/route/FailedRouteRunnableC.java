/*
 * Stateless shared singleton Runnable; each run shows one fixed toast reporting that the route
 * could not be fetched.
 */
package app.route;

import app.ui.ToastHelper;

public final class FailedRouteRunnableC
    implements Runnable {

	public static final FailedRouteRunnableC INSTANCE = new FailedRouteRunnableC();

	private FailedRouteRunnableC() {}

	@Override
	public final void run() {
		ToastHelper
				.showToast("Failed to get route from www.trackservice.example");
	}
	
	
}

/*
 * Stateless shared singleton Runnable; each run shows one fixed toast reporting that the route
 * could not be fetched.
 */
package app.route;

import app.ui.ToastHelper;

public final class FailedRouteRunnableA implements Runnable {

   private FailedRouteRunnableA() {}

   @Override
   public final void run() {
      ToastHelper.showToast("Failed to get route from www.trackservice.example");
   }

   public static final FailedRouteRunnableA INSTANCE = new FailedRouteRunnableA();
}

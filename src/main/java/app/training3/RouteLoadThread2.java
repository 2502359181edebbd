/*
 * Loads a route on a worker thread using the details dialog's route name and toggle state, then
 * opens the navigator. A load error dismisses the progress dialog and shows a message instead. On
 * success, the route is stored in the session cache. If the session profile has no name yet, the
 * profile takes the route's name without its extension.
 */
package app.training3;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.main.MainController;
import route.Route;
import app.session.SessionController;
import app.training2.TrainingProfile;

final class RouteLoadThread2 extends Thread {
   @Override
   public final void run() {
      // The second argument is taken from the dialog's toggle at the moment the thread runs.
      Route route = new Route(owner.routeName, owner.modeToggle.isChecked());
      // A non-null error means the route is not cached and the navigator is not opened.
      if (route.getError() != null) {
         ProgressDialogHelper.dismissProgress();
         ActionDispatcher.getInstance().showMessage("Error", new StringBuilder().append("Failed to load route: ").append(route.getError()).toString());
         return;
      }
      SessionController.getInstance().getCache().setRoute(route);
      TrainingProfile planService = SessionController.getInstance().getSink();
      // A name the user has already set is kept; only a null or empty name is replaced.
      if (planService.getName2() == null || planService.getName2().length() == 0) {
         if (route.getName() != null) {
            // strip a three-letter file extension
            String name = route.getName();
            // Example: "Park.gpx" has length 8 and '.' at index 4, giving "Park". ".gpx" is not
            // longer than 4, so it stays as is.
            if (name.length() > 4 && name.charAt(name.length() - 4) == '.') {
               name = name.substring(0, name.length() - 4);
            }
            planService.setName(name);
         }
      }

      // The progress dialog is dismissed on both the error path and the success path.
      ProgressDialogHelper.dismissProgress();
      MainController.getInstance().openScreen("navigator");
   }

   final RouteDetailsDialog owner;

   RouteLoadThread2(RouteDetailsDialog owner) {
      super();
      this.owner = owner;
   }
}

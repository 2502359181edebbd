package location;

import app.geo.GeoPoint2;
import app.main.MainController;
import app.session.SessionController;

/**
 * Where the app is: the GPS position, or the centre of the map screen, for the code that draws or
 * records around a position. The main controller registers itself here at its start.
 */
public final class LocationProvider {

   static MainController controller;

   public static void addListener(MainController listener) {
      controller = listener;
   }

   public static MainController getMainController() {
      return controller;
   }

   /**
    * @param mapCentre true for the centre of the map screen (once the controller is registered),
    *        false for the GPS position
    * @return the position, never null
    */
   public static GeoPoint2 getPoint(boolean mapCentre) {
      if (mapCentre && controller != null)
         return controller.getMapOverlay();
      return SessionController.getInstance().getLocationSource().getPosition();
   }
}

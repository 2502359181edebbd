/*
 * Menu grid offered for a waypoint, with beeline, routing and, when contains is true, sameWayBack.
 * Beeline stores a Route built from the waypoint in the session cache and opens the navigator when
 * a listener is set. Routing pushes a RoutingScreen for the same waypoint. Every other event goes
 * to ItemGrid.
 */
package app.navigation;

import app.main.MainController;
import app.session.SessionController;
import app.ui.ItemGrid;
import app.core.ActionDispatcher;
import app.core.Component;
import app.waypoints.Waypoint;
import i18n.Translations;
import route.Route;

public final class NavigationMenu extends ItemGrid {

   Waypoint waypoint;

   public NavigationMenu(Waypoint position, boolean contains){
      super(Translations.getLine(618));
      this.waypoint = position;
      addItem("beeline", "blna", Translations.getLine(616));
      // sameWayBack has no branch in onComponent, so its selection is handled by
      // ItemGrid.onComponent.
      if (contains) {
         addItem("sameWayBack", "sameWayBack", Translations.getLine(168));
      }
      addItem("routing", "rout", Translations.getLine(617));
   }

   @Override
   public final void onComponent( Component event){
      // Events with a null id skip both branches and go straight to ItemGrid.
      if (event.getId() != null) {
         if (event.getId().equals("beeline")) {
            SessionController.getInstance().getCache().setRoute( new Route( waypoint));
            // The route is stored either way; without a listener, the event still falls through to
            // super.onComponent.
            if (listener != null) {
               MainController.getInstance().openScreen("navigator");
               return;
            }
         }
         if (event.getId().equals("routing")) {
            ActionDispatcher.getInstance().show( new RoutingScreen( waypoint), true);
            return;
         }
      }
      super.onComponent( event);
   }

}

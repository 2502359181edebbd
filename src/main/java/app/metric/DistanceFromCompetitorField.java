/*
 * Shows the distance to the cached route in elevation units, or "- " when the cache holds no route
 * or the route reports Double.MAX_VALUE.
 */
package app.metric;

import app.session.SessionController;
import app.util.UnitFormat;
import route.Route;

public final class DistanceFromCompetitorField extends DistanceField {
    public DistanceFromCompetitorField() {
        super("distFromCompetitor", 578);
    }

    @Override
    public final int getWidth() {
        SessionController controller = SessionController.getInstance();
        Route route = controller.getCache().getRoute();
        // Width is 5 whenever a route reports a positive distance, which includes the
        // Double.MAX_VALUE case shown as a dash, and 2 otherwise.
        return route != null && route.getDistanceToRoute() > 0.0 ? 5 : 2;
    }

    @Override
    public final String getUnitText() {
        return UnitFormat.elevationUnitLabel();
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        Route route = controller.getCache().getRoute();
        if (route == null) {
            return "- ";
        } else {
            double d = route.getDistanceToRoute();
            return d == Double.MAX_VALUE ? "- " : UnitFormat.formatElevation(d);
        }
    }
}

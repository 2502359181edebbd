/*
 * Formats the cached route's getSpeed() value with formatElevation and the elevation unit label,
 * or shows "- " when the cache holds no route; width and span come from DistanceField variant 0.
 */
package app.metric;

import app.session.SessionController;
import app.util.UnitFormat;
import route.Route;

public final class DistanceFromRouteField extends DistanceField {
    public DistanceFromRouteField() {
        super("distanceFromRoute", 368);
    }

    @Override
    public final String getUnitText() {
        return UnitFormat.elevationUnitLabel();
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        Route route = controller.getCache().getRoute();
        return route == null ? "- " : UnitFormat.formatElevation(route.getSpeed());
    }
}

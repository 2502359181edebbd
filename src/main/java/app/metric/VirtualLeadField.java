package app.metric;

import app.session.SessionController;
import app.util.UnitFormat;
import route.Route;

/**
 * Metric showing time difference between current position and recorded route.
 * Width depends on the lead (unknown = 1, negative = 2, otherwise 5).
 */
public final class VirtualLeadField extends HrmStateMetric {

    int leadValue = Integer.MIN_VALUE;

    public VirtualLeadField() {
        super("virtualLead", 483);
    }

    @Override
    public final int getWidth() {
        SessionController controller = SessionController.getInstance();
        final Route routeV = controller.getCache().getRoute();
        // MIN_VALUE marks no route. getValue reads this cached value, so it reflects the last
        // getWidth call and shows the placeholder before the first.
        this.leadValue = routeV == null ? Integer.MIN_VALUE : routeV.getRecordedIndex();
        return this.leadValue == Integer.MIN_VALUE ? 1 : (this.leadValue >= 0 ? 5 : 2);
    }

    @Override
    public final String getValue() {
        return this.leadValue == Integer.MIN_VALUE ? "--:--" : UnitFormat.formatSeconds(this.leadValue);
    }

}

/*
 * Shows the descent part of the sink's ascent/descent totals as an elevation string through
 * UnitFormat.formatElevation.
 */
package app.metric;

public final class TotalDescentMetric extends FollowDiagramField {
    public TotalDescentMetric() {
        super("totalDescent", 236);
    }

    @Override
    public final java.lang.String getValue() {
        return app.util.UnitFormat.formatElevation(app.session.SessionController.getInstance().getSink().getAscentDescent().descent);
    }
}

/*
 * Supplies the lap selection pager as this field's panel, built on the first getLayer call and
 * reused afterwards.
 */
package app.metric;

import app.metrics.MetricBase;
import app.panel.BasePanel;
import app.ui.hud.RoutePagerView;

/**
 * Lap selection panel
 */
public final class LapSelectMetric extends MetricBase {
    /**
     * Null until getLayer first runs.
     */
    RoutePagerView panel;

    public LapSelectMetric() {
        super("lapSelect", 585);
    }

    @Override
    public final BasePanel getLayer() {
        if (panel == null) {
            panel = new RoutePagerView();
        }
        return panel;
    }

}

/*
 * Supplies the satellite view as this field's panel, created on the first getLayer call and
 * returned again on later calls.
 */
package app.metric;

import app.metrics.MetricBase;
import app.panel.BasePanel;
import app.ui.hud.SatelliteView;

public final class SatPanelMetric extends MetricBase {
    SatelliteView panel;

    public SatPanelMetric() {
        super("satPanel", 682);
    }

    @Override
    public final BasePanel getLayer() {
        if (panel == null) {
            panel = new SatelliteView();
        }
        return panel;
    }
}

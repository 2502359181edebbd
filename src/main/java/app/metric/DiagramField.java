/*
 * Exposes a DiagramScreen as the metric's layer; getLayer builds it on first use and returns the
 * same instance on every later call.
 */
package app.metric;

import app.map.ui.DiagramScreen;
import app.metrics.MetricBase;
import app.panel.BasePanel;

public final class DiagramField extends MetricBase {

    DiagramScreen diagram;

    public DiagramField() {
        super("diagram", 415);
    }

    @Override
    public final BasePanel getLayer() {
        if (this.diagram == null) {
            this.diagram = new DiagramScreen();
        }
        return this.diagram;
    }
}

/*
 * Supplies a TrainingPanel as this cell's layer, created on the first getLayer call and shared by
 * later calls on the same instance.
 */
package app.metric;

public final class TrainingStartStopPanel extends app.metrics.MetricBase {
    app.ui.hud.TrainingPanel startStopControl;

    public TrainingStartStopPanel() {
        super("trainingStartStop", 584);
    }

    @Override
    public final app.panel.BasePanel getLayer() {
        if (startStopControl == null) {
            startStopControl = new app.ui.hud.TrainingPanel();
        }
        return startStopControl;
    }

}

/*
 * Supplies a StartStopView as this cell's layer, built on the first getLayer call and returned
 * again on later calls while the field stays set.
 */
package app.metric;

public final class TrainingStartStopButton extends app.metrics.MetricBase {
    app.map.ui.StartStopView startStopView;

    public TrainingStartStopButton() {
        super("trainingStartStopButton", 752);
    }

    @Override
    public final app.panel.BasePanel getLayer() {
        if (startStopView == null) {
            startStopView = new app.map.ui.StartStopView();
        }
        return startStopView;
    }
}

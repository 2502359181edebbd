/*
 * Supplies a RecordPanel as this cell's layer, creating it on the first getLayer call and reusing
 * that same instance on later calls.
 */
package app.metric;

public final class TrainingSplitButton extends app.metrics.MetricBase {
    app.map.ui.RecordPanel splitView;

    public TrainingSplitButton() {
        super("trainingSplitButton", 753);
    }

    @Override
    public final app.panel.BasePanel getLayer() {
        if (splitView == null) {
            splitView = new app.map.ui.RecordPanel();
        }
        return splitView;
    }
}

/*
 * Supplies the map as this cell's layer, creating a MapOverlay on the first getLayer call and
 * reusing it on later calls.
 */
package app.metric;

public final class MapPanel extends app.metrics.MetricBase {
    app.map.ui.MapOverlay mapView;

    public MapPanel() {
        super("map", 237);
    }

    @Override
    public final app.panel.BasePanel getLayer() {
        if (mapView == null) {
            mapView = new app.map.ui.MapOverlay();
        }
        return mapView;
    }
}

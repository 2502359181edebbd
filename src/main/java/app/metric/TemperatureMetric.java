/*
 * Shows the session timer's temperature with one decimal; the keyed PaceDiagramMetric constructor
 * gives it width 4, span 2 and the "°C" unit.
 */
package app.metric;

import app.session.SessionController;
import java.text.DecimalFormat;

public final class TemperatureMetric extends PaceDiagramMetric {

	static final DecimalFormat format = new DecimalFormat("0.0");
    public TemperatureMetric() {
        super("temperature", 642);
    }

    @Override
    public final String getValue() {
        return format.format(SessionController.getInstance().getTimer().getTemperature());
    }

}

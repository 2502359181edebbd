/*
 * Formats the sink's maxAltitudeSample with one decimal through a shared static DecimalFormat, so
 * 21.46 shows as "21.5"; layout and unit come from PaceDiagramMetric.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import java.text.DecimalFormat;

public final class MaxTemperatureField extends PaceDiagramMetric {

    static final DecimalFormat format = new DecimalFormat("0.0");

    public MaxTemperatureField() {
        super("maxTemperature", 665);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        return format.format(training.maxAltitudeSample);
    }

}

package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;
import java.text.DecimalFormat;

/**
 * Metric showing minimum ascent rate (change in altitude per minute).
 */
public final class MinAscentRateField extends FollowDiagramField {
    static final DecimalFormat format = new DecimalFormat("0.0");

    public MinAscentRateField() {
        super("minAscentRate", 722);
    }

    @Override
    public final String getUnitText() {
        // Capacity 8 fits the elevation label plus /min; the buffer grows if a label is longer.
        StringBuffer unitCaption = new StringBuffer(8);
        unitCaption.append(UnitFormat.elevationUnitLabel());
        unitCaption.append("/min");
        return unitCaption.toString();
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        // Elevation mode 2 scales the value by 3.28084, so 10 shows as 32.8; other modes leave it
        // unchanged.
        return format.format(
                training.minRawAltitude * (UnitFormat.elevationMode == 2 ? 3.28084 : 1.0)
        );
    }
}

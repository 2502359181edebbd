/*
 * Shows the session's calorie total in kcal for variant 1, which the no-argument constructor
 * chooses. The name/width constructor used by subclasses sets variant 0: width 2, no unit, an
 * empty value and the pace info button color, leaving getValue to the subclass.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;
import app.skin.Skin;
import app.training2.TrainingProfile;

public class CaloriesField extends MetricBase {

    private final int variant;

    public CaloriesField() {
        super("calories", 196);
        this.variant = 1;
    }

    public CaloriesField(final String name, final int width) {
        super(name, width);
        this.variant = 0;
        this.infoButtonColor = Skin.getColor("infoButtonPaceFG");
    }

    @Override
    public final int getWidth() {
        switch (this.variant) {
            case 0:
                return 2;
            default:
                return 4;
        }
    }

    @Override
    public String getValue() {
        switch (this.variant) {
            case 1:
                SessionController controller = SessionController.getInstance();
                TrainingProfile training = controller.getSink();
                // Dividing before the cast truncates toward zero: 1234567.0 becomes 1234.567 and
                // then 1234.
                int cal = (int) (training.computeCalories() / 1000.0); // convert to kcal
                return "" + cal;

            default:
                return "";
        }
    }

    @Override
    public final String getUnitText() {
        switch (this.variant) {
            case 1:
                return "kcal";
            default:
                return "";
        }
    }

}

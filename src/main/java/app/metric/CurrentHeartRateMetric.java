/*
 * Shows the current heart rate from the session settings as a plain integer, leaving everything
 * but the value to CalConsumptionField.
 */
package app.metric;

import app.session.SessionController;

/**
 * Current heart rate
 */
public final class CurrentHeartRateMetric extends CalConsumptionField {

    public CurrentHeartRateMetric() {
        super("heartRate", 641);
    }

    @Override
    public final String getValue() {
        return String.valueOf(SessionController.getInstance().getSettings().getHeartRate());
    }
}

package app.metric;

import app.session.SessionController;

public final class AirPressureField extends FollowDiagramField {
    public AirPressureField() {
        super("airPressure", 688);
    }

    @Override
    public final String getUnitText() {
        return "mbar";
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        // Read from the config on every call and formatted by the inherited formatValue; nothing
        // is cached.
        return this.formatValue(controller.getConfig().getThreshold());
    }
}

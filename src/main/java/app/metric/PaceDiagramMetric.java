/*
 * Base for two layouts picked by constructor rather than by argument. The no-argument constructor
 * builds the wide pace diagram (width 10, span 7). The keyed one, used by subclasses such as
 * TemperatureMetric, builds a small value cell (width 4, span 2) with a "°C" unit.
 */
package app.metric;

import app.metrics.MetricBase;

/**
 * Pace diagram, or base of the temperature value
 */
public class PaceDiagramMetric extends MetricBase {

	/**
	 * Set only by the choice of constructor: 0 for the pace diagram, 1 for keyed subclasses.
	 */
	public final int mode;

    public PaceDiagramMetric() {
        super("paceFullDiagram", 686);
        mode = 0;
    }

	public PaceDiagramMetric(final String key, final int labelId) {
        super(key, labelId);
        mode = 1;
	}

    @Override
    public final int getWidth() {
        switch (mode) {
            default:
            case 0:
                return 10;
            case 1:
                return 4;
        }
    }

    @Override
    public final int getSpan() {
        switch (mode) {
            default:
            case 0:
                return 7;
            case 1:
                return 2;
        }
    }

    @Override
    public final boolean hasDiagram() {
        switch (mode) {
            case 0:
                return false;
            default:
                // Always false: SpeedDiagramMetric is final and extends MetricBase directly, so
                // neither this class nor a subclass can be one.
                return ((Object) this) instanceof SpeedDiagramMetric;
        }

    }

    @Override
    public final String getUnitText()
    {
        switch (mode)
        {
            case 1:
            	return "\u00b0C";
            default:
            	return "";
        }

    }
}

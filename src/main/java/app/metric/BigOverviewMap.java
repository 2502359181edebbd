/*
 * Sizes the big overview map cell at 12 high and 9 wide; everything else comes from MetricBase.
 */
package app.metric;

public final class BigOverviewMap extends app.metrics.MetricBase {
    public BigOverviewMap() {
        super("bigOverviewMap", 563);
    }

    @Override
    public final int getHeight() {
        return 12;
    }

    @Override
    public final int getWidth() {
        return 9;
    }}

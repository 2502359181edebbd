/*
 * Supplies a panel instead of a text value: mode 0 yields a compass panel, and mode 1 a panel for
 * the nearest article.
 */
package app.metric;

import app.metrics.MetricBase;
import app.panel.BasePanel;
import app.ui.hud.CompassPanel;
import app.ui.hud.WikiPanel;

/**
 * Compass or nearest wikipedia article
 */
public final class HeadingMetric extends MetricBase {
    /**
     * Created on the first getLayer call; every later call returns this same object.
     */
    BasePanel cachedPanel;
    public final int mode;

    public HeadingMetric(final int mode) {
        // Mode 1 gives key "nearestWikipediaArticle"; other values give "heading".
        super(mode == 1 ? "nearestWikipediaArticle" : "heading", mode == 1 ? 604 : 583);
        this.mode = mode;
    }

    @Override
    public final BasePanel getLayer() {
        switch (mode){
            case 0:
                if (cachedPanel == null) {
                    cachedPanel = new CompassPanel();
                }
                return cachedPanel;
            default:
                if (cachedPanel == null) {
                    cachedPanel = new WikiPanel();
                }
                return cachedPanel;
        }
    }

}

/*
 * Mode 1 is a music player field: it reports as a summary, labels itself with the current artist
 * and shows the song title. Mode 0 shows a bar chart of time in heart rate zones, with the
 * inherited label and summary flag and an empty value. Every switch sends unknown modes to the
 * mode 0 branch.
 */
package app.metric;

import app.map.ui.MusicPlayerPanel;
import app.media.MusicRemote;
import app.metrics.MetricBase;
import app.panel.BasePanel;
import app.ui.hud.BarChart;

/**
 * Music player control, or time in heart rate zones
 */
public final class ZoneStatsMetric extends MetricBase {
    /**
     * Built on the first getLayer call and kept; mode is final, so it always holds one panel type.
     */
    BasePanel cachedPanel;
    public final int mode;

    public ZoneStatsMetric(final int mode) {
        // Mode 1 gives key "musicPlayer"; any other value gives "hrZoneStats", matching the
        // default branches below.
        super(mode == 1 ? "musicPlayer" : "hrZoneStats", mode == 1 ? 692 : 828);
        this.mode = mode;
    }

    @Override
    public final boolean isSummary() {
        switch (mode) {
            default:
            case 0:
                return super.isSummary();
            case 1:
                return true;
        }
    }

    @Override
    public final String getLabel() {
        switch (mode) {
            default:
            case 0:
                return super.getLabel();
            case 1:
                return MusicRemote.getArtist();
        }
    }

    @Override
    public final String getValue() {
        switch (mode){
            default:
            case 0:
            	return "";
            case 1:
                String song = MusicRemote.getTitle();
                // A missing or empty title becomes a single dash.
                if (song == null || song.length() == 0) {
                    return "-";
                }
                return song;
        }
    }

    @Override
    public final BasePanel getLayer() {
        switch (mode) {
            default:
            case 0:
                // The bar chart is created on the first request only; later calls return the same
                // panel.
                if (cachedPanel == null) {
                    cachedPanel = new BarChart();
                }
                return cachedPanel;
            case 1:
                if (cachedPanel == null) {
                    cachedPanel = new MusicPlayerPanel();
                }
                return cachedPanel;
        }
    }

}

package app.upload;

import java.util.Comparator;

/**
 * Orders search hits by their distance, nearest first.
 */
public final class DistanceComparator implements Comparator<DownloadableRoute> {

    @Override
    public final int compare(DownloadableRoute a, DownloadableRoute b) {
        return Double.compare(a.distance, b.distance);
    }
}

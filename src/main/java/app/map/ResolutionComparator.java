/*
 * Compares map images by getResolution, which may load a bitmap when the value is not yet cached.
 */
package app.map;

import java.util.Comparator;

/**
 * Orders map images by ascending resolution.
 */
public final class ResolutionComparator implements Comparator {
	
	@Override
	public int compare(final Object p1, final Object p2) {

		final MapImage m1 = (MapImage)p1;
		final MapImage m2 = (MapImage)p2;

		return (m1.getResolution() > m2.getResolution() ? 1 : (m1.getResolution() == m2.getResolution() ? 0 : -1));
	}

}

/*
 * Orders reports for the raw-typed sort by casting both arguments to TextFormat and delegating to
 * its compareTo.
 */
package crash;

import java.util.Comparator;

import reporting.TextFormat;

final class ReportComparator implements Comparator {
	@Override
	public final int compare(Object first, Object second) {
		return ((TextFormat) first).compareTo((TextFormat) second);
	}
}

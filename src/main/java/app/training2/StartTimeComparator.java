/*
 * Orders TrainingProfile objects by ascending startTime, comparing rather than subtracting so
 * large values cannot overflow.
 */
package app.training2;

import java.util.Comparator;

final class StartTimeComparator implements Comparator
{
	@Override
	public final int compare(Object o1, Object o2) {
		long st1, st2;
		
		st1 = ((TrainingProfile) o1).startTime;
		st2 = ((TrainingProfile) o2).startTime;
		
		if (st1 < st2) return -1;
		if (st1 == st2) return 0;
		return 1;
	}
	
}

package lang;

public final class Check {

	/**
	 * True for the routing mode that draws a straight line instead of asking the route planner.
	 */
	public static boolean isBeeline(String vehicle) {
		return "beeline".equals(vehicle);
	}
}

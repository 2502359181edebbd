package app.light;

/**
 * Names of the background light modes: 1 off, 2 dimmed, 3 bright.
 */
public final class BackgroundLightMode {

	public static String nameOf(int mode) {
		return mode == 1 ? "OFF" : mode == 2 ? "DIM" : mode == 3 ? "BRIGHT" : "null";
	}
}

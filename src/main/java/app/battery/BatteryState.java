package app.battery;

/**
 * The device battery as last reported by the system: charge in percent (0 until the first report)
 * and whether a charger is plugged in. battery.BatteryState keeps both up to date while the app is
 * in front.
 */
public final class BatteryState {
    public static int level;
    public static boolean charging;
}

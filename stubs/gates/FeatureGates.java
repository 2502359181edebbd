package gates;

/**
 * Feature gates by name. Stand-in: the gate values come from the SDK maker's server, which is not
 * part of this project, so no gate list is ever fetched and each gate answers its default.
 */
public final class FeatureGates {

    public static boolean isEnabled(String name, String applicationId, boolean defaultValue) {
        return defaultValue;
    }
}

package cloudrail;

/**
 * Stands in for the licence key holder of the embedded CloudRail library. The app's key was
 * built into setLicenseKey by the shrinker and is not here, and this stand-in makes none: no key
 * is ever set, getLicenseKey answers null and validateLicenseKey always refuses.
 */
public final class LicenseKey {

    /** The built-in key is not available, so nothing is set. */
    public static void setLicenseKey() {
    }

    public static String getLicenseKey() {
        return null;
    }

    public static void validateLicenseKey() {
        throw new IllegalStateException("No CloudRail licence key is set");
    }
}

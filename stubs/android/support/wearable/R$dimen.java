package android.support.wearable;

/**
 * Stands in for a resource id class of the wearable support library, which its build tool would
 * generate into the app; the app's res/values/libraries.xml holds the values. Top-level under its
 * binary name, the name that DecompositionDrawable imports.
 */
public final class R$dimen {
    public static final int blank_config_dash_width = de.alsanor.rungps_lite.R.dimen.blank_config_dash_width;
    public static final int blank_config_dash_gap = de.alsanor.rungps_lite.R.dimen.blank_config_dash_gap;
}

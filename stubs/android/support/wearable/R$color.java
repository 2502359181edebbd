package android.support.wearable;

/**
 * Stands in for a resource id class of the wearable support library, which its build tool would
 * generate into the app; the app's res/values/libraries.xml holds the value. Top-level under its
 * binary name, the name that DecompositionDrawable imports.
 */
public final class R$color {
    public static final int config_scrim_color = de.alsanor.rungps_lite.R.color.config_scrim_color;
}

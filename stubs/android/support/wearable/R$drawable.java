package android.support.wearable;

/**
 * Stands in for a resource id class of the wearable support library, which its build tool would
 * generate into the app; the image is the app's res/drawable/ic_add_white_24dp.png. Top-level
 * under its binary name, the name that DecompositionDrawable imports.
 */
public final class R$drawable {
    public static final int ic_add_white_24dp = de.alsanor.rungps_lite.R.drawable.ic_add_white_24dp;
}

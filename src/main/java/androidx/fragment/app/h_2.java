package androidx.fragment.app;

/**
 * The app's own enum helper, which the shrinker left in this library package under the name h_2:
 * the code of a map mode name as MapOverlay stores it ("Full" 1, "Free" 2, "Focus" 4).
 */
public final class h_2 {

    /** An unknown name throws IllegalArgumentException. */
    public static int c(String name) {
        if ("Full".equals(name)) {
            return 1;
        }
        if ("Free".equals(name)) {
            return 2;
        }
        if ("Focus".equals(name)) {
            return 4;
        }
        throw new IllegalArgumentException("No map mode " + name);
    }
}

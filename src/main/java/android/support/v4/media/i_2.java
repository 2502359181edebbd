package android.support.v4.media;

/**
 * The app's own string helper, which the shrinker left in this library package under the name i_2:
 * it starts a StringBuilder with one string.
 */
public final class i_2 {

    public static StringBuilder a(String s) {
        return new StringBuilder().append(s);
    }
}

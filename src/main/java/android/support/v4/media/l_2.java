package android.support.v4.media;

/**
 * The app's own string helper, which the shrinker left in this library package under the name l_2:
 * it starts a StringBuilder with two strings.
 */
public final class l_2 {

    public static StringBuilder a(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}

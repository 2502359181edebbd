package android.support.v4.media;

/**
 * The app's own helpers, which the shrinker left in this library package under the name h_2:
 * two string joins, and the name of a training frequency code, as TrainingPlan writes it and reads
 * it back ("once", "everyDay", "everyWeek" for 1, 2, 3).
 */
public final class h_2 {

    private static final String[] FREQUENCIES = {"once", "everyDay", "everyWeek"};

    public static String b(String first, String second, String third) {
        return first + second + third;
    }

    public static String c(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    /**
     * Codes without a name, such as 0 for a frequency never set, give null.
     */
    public static String e(int frequency) {
        return frequency >= 1 && frequency <= FREQUENCIES.length ? FREQUENCIES[frequency - 1] : null;
    }
}

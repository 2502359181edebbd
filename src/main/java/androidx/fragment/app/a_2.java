package androidx.fragment.app;

/**
 * The app's own enum helpers, which the shrinker left in this library package under the name a_2.
 * The enums became int codes counted from 1: the record types of a track point
 * (Record stores the position of its code in a(), and writes e() into its CSV line), and the report
 * types that ReportScreen reads from the ids of ReportSettingsScreen, numbered in the order of
 * ReportScreen's switch.
 */
public final class a_2 {

    /** Names of the record type codes 1 to 12; codes whose use the code does not show keep their number. */
    private static final String[] RECORD_TYPES = {"NONE", "POINT", "TYPE3", "LAP", "TYPE5", "TYPE6",
            "SENSOR_POINT", "TYPE8", "TYPE9", "START", "STOP", "NO_FIX"};

    private static final String[] REPORT_TYPES = {"sportsReport", "caloriesReport", "weeksReport",
            "monthsReport", "comparisonVectorDialog"};

    /** All record type codes, in stored order. */
    public static int[] a() {
        int[] codes = new int[RECORD_TYPES.length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /** The name of a record type code; unknown codes give null. */
    public static String e(int code) {
        return code >= 1 && code <= RECORD_TYPES.length ? RECORD_TYPES[code - 1] : null;
    }

    /** The code of a report type name; an unknown name throws IllegalArgumentException. */
    public static int f(String name) {
        for (int i = 0; i < REPORT_TYPES.length; i++) {
            if (REPORT_TYPES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No report type " + name);
    }
}

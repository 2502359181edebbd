/*
 * Static lookups between integer codes and names: two event-type name tables, and a two-way
 * mapping between tracking mode numbers 1 to 3 and their stored names. Code 0 makes both event
 * lookups throw NullPointerException through throw null, while other unknown codes give "Unknown"
 * or null.
 */
package app.tracking;

public final class TrackingModes {

    public static final String eventTypeName(int type) {
        if (type == 0) {
            throw null;
        }
        switch (type) {
            case 1:
                return "integrity_detect";
            case 2:
                return "app_event_pred";
            default:
                return "Unknown";
        }
    }

    public static final String mtmlEventName(int type) {
        if (type == 0) {
            throw null;
        }
        switch (type) {
            case 1:
                return "MTML_INTEGRITY_DETECT";
            case 2:
                return "MTML_APP_EVENT_PRED";
            default:
                return null;
        }
    }

    /**
     * Inverse of modeFromName; any other mode throws NullPointerException.
     */
    public static String modeName(int mode) {
        String name;
        switch (mode) {
            case 1:
                name = "outdoor";
                break;
            case 2:
                name = "indoorPedometer";
                break;
            case 3:
                name = "indoorSwimming";
                break;
            default:
                throw null;
        }
        return name;
    }

    /**
     * Matching is exact and case-sensitive; a name outside the three known ones throws
     * IllegalArgumentException with the name appended.
     */
    public static int modeFromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("outdoor")) {
            return 1;
        } else if (name.equals("indoorPedometer")) {
            return 2;
        } else if (name.equals("indoorSwimming")) {
            return 3;
        }
        throw new IllegalArgumentException("No enum constant de.alsanor.rungps_lite.coreuv.gui.trackingMode.TrackingModePhone.Mode." + name);
    }
}

/*
 * Maps destination codes 1 and 2 to their two names and back, and throws on anything else.
 */
package app.share.model;

// Converts between destination numbers and their names.
@SuppressWarnings("WeakerAccess")
public final class AppInviteDestination {

    /**
     * Any number other than 1 or 2 throws NullPointerException.
     */
    public static String toDestinationName(int destination) {
        switch (destination) {
            case 1:
                return "facebook";
            case 2:
                return "messenger";
            default:
                throw new NullPointerException();
        }
    }

    /**
     * Matching is exact and case-sensitive. Null throws NullPointerException; any other unknown
     * name throws IllegalArgumentException with the name in its message.
     */
    public static int fromDestinationName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        } else if (name.equals("facebook")) {
            return 1;
        } else {
            if (name.equals("messenger")) {
                return 2;
            } else {
                throw new IllegalArgumentException("No enum constant com.facebook.share.model.AppInviteContent.Builder.Destination." + name);
            }
        }
    }

}

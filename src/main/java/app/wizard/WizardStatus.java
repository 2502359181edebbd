package app.wizard;

/**
 * The wizard's last status: a message and whether the step went well. Each step clears it before
 * it moves on.
 */
final class WizardStatus {
    static String message = "";
    static boolean ok = true;

    static void set(String message, boolean ok) {
        WizardStatus.message = message;
        WizardStatus.ok = ok;
    }
}

package watchface.listener;

/**
 * Receives the answer of a screen or dialog: a command such as "trainingLogDialog" or
 * "setUserName:bob", and whether it was confirmed.
 */
public interface ActionListener {
    void onAction(String command, boolean yes);
}

package app.handler;

import app.ui.Widget;

/**
 * The controller behind the dispatcher: it carries out the commands that screens send.
 */
public interface ComponentHandler {
    /**
     * @param command "name" or "name:param1:param2:param3"
     * @param yes whether the command was confirmed
     * @param source the screen that was shown when the command came
     */
    void handleCommand(String command, boolean yes, Widget source);
}

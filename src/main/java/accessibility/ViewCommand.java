package accessibility;

/**
 * What an accessibility action does on its view; true when it was handled.
 */
public interface ViewCommand {
    boolean perform();
}

package accessibility;

/**
 * Argument type of the accessibility actions for moving a window.
 */
public final class WindowArgument extends ViewCommandArgument {
}

package accessibility;

/**
 * Argument type of the accessibility actions for setting a text selection.
 */
public final class SelectionArgument extends ViewCommandArgument {
}

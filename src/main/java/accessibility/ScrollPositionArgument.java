package accessibility;

/**
 * Argument type of the accessibility actions for scrolling to a position.
 */
public final class ScrollPositionArgument extends ViewCommandArgument {
}

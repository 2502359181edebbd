package accessibility;

/**
 * Argument type of the accessibility actions for setting text.
 */
public final class TextArgument extends ViewCommandArgument {
}

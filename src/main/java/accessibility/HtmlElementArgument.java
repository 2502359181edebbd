package accessibility;

/**
 * Argument type of the accessibility actions for movement by HTML element.
 */
public final class HtmlElementArgument extends ViewCommandArgument {
}

package accessibility;

/**
 * Argument type of the accessibility actions for setting a progress value.
 */
public final class ProgressArgument extends ViewCommandArgument {
}

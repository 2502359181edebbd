package accessibility;

/**
 * Argument type of the accessibility actions for movement by text granularity.
 */
public final class GranularityArgument extends ViewCommandArgument {
}

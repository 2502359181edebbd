package accessibility;

/**
 * Base of the argument types of accessibility commands. Each subclass has a no-argument
 * constructor, because AccessibilityActionCompat creates them by reflection.
 */
public abstract class ViewCommandArgument {
}

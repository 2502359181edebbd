package app.threading;

/**
 * Common type of the places where the app's background and main-thread work is run.
 */
public abstract class BaseRegistry {
}

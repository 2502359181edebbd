package app.update;

/**
 * What an AppUpdater polls while it runs.
 */
public interface UpdateTarget {
}

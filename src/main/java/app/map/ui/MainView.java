package app.map.ui;

/**
 * Marks the panel that holds the top bar of the main screen.
 */
public interface MainView {
}

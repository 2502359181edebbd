package app.map.ui;

/**
 * Marks a screen that is kept informed about the data screens.
 */
public interface MapScreenListener {
}

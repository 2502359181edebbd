package map;

/**
 * Marks a screen that works on the map.
 */
public interface MapCallback {
}

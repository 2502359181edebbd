package app.devices;

/**
 * Marks a screen that edits one sensor device.
 */
public interface DeviceEditor {
}

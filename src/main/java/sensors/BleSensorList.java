/*
 * Keeps the list of configured Bluetooth sensors in memory and mirrors it into the recorder's user
 * profile as a count plus numbered slots 0 to count-1. Every access to the list synchronizes on
 * the list object itself. addSensor and removeSensor rewrite the whole stored set after each
 * change, while loadSensors replaces the in-memory list from the profile. Two sensors count as the
 * same when both their address and their type match.
 */
package sensors;

import app.session.SessionController;
import hrm.bluetooth.SensorType;
import app.account.UserProfile;

import java.util.Iterator;
import java.util.LinkedList;

public final class BleSensorList {
    /**
     * Raw list of BleSensor objects; it also serves as the lock for every method here.
     */
    private LinkedList sensors;

    public BleSensorList() {
        sensors = new LinkedList();
    }

    /**
     * Returns without adding or saving when an entry with the same address and type is already
     * present; otherwise it appends the sensor and persists the list.
     */
    public final void addSensor(BleSensor bleSensor) {
        BleSensor bs = null;
        String addr = bleSensor.getAddress();
        SensorType t = bleSensor.getType();
        synchronized (sensors) {
            Iterator iterator = sensors.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                BleSensor sensor = (BleSensor) iterator.next();
                // A stored entry with a null address would throw here; entries read from
                // preferences get "error" instead of null.
                if (sensor.getAddress().equals(addr) && (sensor.getType() == t)) {
                    bs = sensor;
                    break;
                }
            } while (true);
            if (bs != null)
                return;
            sensors.add(bleSensor);
        }
        // Runs after the lock block has ended; saveSensors takes the same lock again itself.
        saveSensors();
    }

    /**
     * Returns a snapshot array, so callers can iterate it while other threads change the list.
     */
    public final BleSensor[] getSensors() {
        Object obj = sensors;
        synchronized (obj) {
            return (BleSensor[]) sensors.toArray(new BleSensor[0]);
        }
    }

    public final void loadSensors() {
        UserProfile userProfile = SessionController.getInstance().getRecorder();
        // An absent count reads as 0 and leaves the list empty.
        int nSensors = userProfile.getInt("ble2NumberOfSensors", 0);
        synchronized (sensors) {
            sensors.clear();
            for (int n = 0; n < nSensors; n++) {
                BleSensor bleSensor = new BleSensor();
                bleSensor.loadFromPreferences(userProfile, n);
                sensors.add(bleSensor);
            }
        }
    }

    public final void removeSensor(BleSensor bleSensor) {
        String addr = bleSensor.getAddress();
        SensorType sensorType = bleSensor.getType();
        synchronized (sensors) {
            // The break right after remove stops the for-each iterator before it advances over the
            // modified list, which would otherwise throw ConcurrentModificationException; only the
            // first match is removed.
            for (BleSensor sensor : (LinkedList<BleSensor>) sensors) {
                if (sensor.getAddress().equals(addr) && (sensor.getType() == sensorType)) {
                    sensors.remove(sensor);
                    break;
                }
            }
        }
        // Persists even when no entry matched.
        saveSensors();
    }

    public final void saveSensors() {
        UserProfile userProfile = SessionController.getInstance().getRecorder();
        synchronized (sensors) {
            // Only slots below the new count are rewritten. For example, after three sensors are
            // saved and one is removed, the count becomes 2 and slots 0 and 1 are rewritten, while
            // slot 2 stays in the profile but loadSensors never reads it.
            int nSensors = sensors.size();
            int i = 0;
            userProfile.setParameter("ble2NumberOfSensors",
                    String.valueOf(nSensors));
            for (BleSensor bleSensor : (LinkedList<BleSensor>) sensors) {
                bleSensor.saveToPreferences(userProfile, i);
                i++;
            }
        }
    }
}

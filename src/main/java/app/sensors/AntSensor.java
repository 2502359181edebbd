/*
 * Holds one stored sensor entry (its kind, address, name and an optional live device link) and
 * moves the first three to and from a user profile under keys suffixed with the entry's index, so
 * load and save must use the same index.
 */
package app.sensors;

import app.account.UserProfile;
import app.zalreto.AntDeviceLink;
import app.zalreto.SensorKind;

public final class AntSensor
{
    private SensorKind type = SensorKind.heartRate;
    private String address, name;
    private AntDeviceLink device;

    /**
     * Returns the live device link, not the sensor kind; getType2 returns the kind.
     */
    public final AntDeviceLink getType()
    {
        return device;
    }

    public final String getAddress()
    {
        return address;
    }

    public final String getName()
    {
        return name;
    }

    public final SensorKind getType2()
    {
        return type;
    }

    public final boolean isConnected()
    {
        // A sensor with no link attached counts as disconnected.
        return device != null && device.isConnected();
    }

    public final void load(UserProfile r, int index)
    {
        // Missing keys fall back to heartRate and "error"; a stored kind name that matches no
        // SensorKind constant makes valueOf throw.
        type = SensorKind.valueOf(r.getString("ant2DeviceType" + index, "heartRate"));
        address = r.getString("ant2DevicAddress" + index, "error");
        name = r.getString("ant2DeviceName" + index, "error");
    }

    public final void save(UserProfile r, int index)
    {
        r.setParameter("ant2DeviceType" + index, type.toString());
        r.setParameter("ant2DevicAddress" + index, address);
        r.setParameter("ant2DeviceName" + index, name);
    }

    public final void setDevice(AntDeviceLink dl)
    {
        device = dl;
    }

    public final void setAddress(String s)
    {
        address = s;
    }

    public final void setName(String s)
    {
        name = s;
    }

    public final void setType(SensorKind type2)
    {
        type = type2;
    }
}

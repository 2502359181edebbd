package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;

/**
 * Stands in for the ANT+ plugin library's search result (no registry here serves that library): one
 * device in range. Top-level under its binary name, the name that the app imports.
 */
public class MultiDeviceSearch$MultiDeviceSearchResult {

    private final int deviceNumber;
    private final DeviceType deviceType;
    private final String displayName;
    private final boolean alreadyConnected;

    public MultiDeviceSearch$MultiDeviceSearchResult(int deviceNumber, DeviceType deviceType, String displayName,
            boolean alreadyConnected) {
        this.deviceNumber = deviceNumber;
        this.deviceType = deviceType;
        this.displayName = displayName;
        this.alreadyConnected = alreadyConnected;
    }

    public boolean isAlreadyConnected() {
        return alreadyConnected;
    }

    public String getDeviceDisplayName() {
        return displayName;
    }

    public int getAntDeviceNumber() {
        return deviceNumber;
    }

    public DeviceType getAntDeviceType() {
        return deviceType;
    }
}

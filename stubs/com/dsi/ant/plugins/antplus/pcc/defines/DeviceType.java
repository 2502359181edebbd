package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Stands in for the ANT+ plugin library's device types (no registry here serves that library): the
 * sensor kinds the app searches for.
 */
public enum DeviceType {
    HEARTRATE, BIKE_SPDCAD, BIKE_CADENCE, BIKE_SPD
}

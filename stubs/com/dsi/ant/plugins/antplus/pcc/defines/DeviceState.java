package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Stands in for the ANT+ plugin library's device states (no registry here serves that library):
 * the ones the app and the stand-in use.
 */
public enum DeviceState {
    DEAD, CLOSED, TRACKING
}

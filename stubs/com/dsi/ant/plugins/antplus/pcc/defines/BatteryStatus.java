package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Stands in for the ANT+ plugin library's coarse battery levels (no registry here serves that
 * library): the ones the app maps to a percentage.
 */
public enum BatteryStatus {
    NEW, GOOD, LOW, CRITICAL
}

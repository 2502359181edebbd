package com.dsi.ant.plugins.antplus.pcc;

/**
 * Stands in for the ANT+ plugin library's signal strength support answer (no registry here serves
 * that library). Top-level under its binary name, the name that the app imports.
 */
public enum MultiDeviceSearch$RssiSupport {
    UNAVAILABLE
}

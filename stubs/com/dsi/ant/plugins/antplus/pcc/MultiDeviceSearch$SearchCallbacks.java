package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch$MultiDeviceSearchResult;

/**
 * Stands in for the ANT+ plugin library's search callbacks (no registry here serves that library).
 * Top-level under its binary name, the name that the app imports.
 */
public interface MultiDeviceSearch$SearchCallbacks {

    void onSearchStarted(MultiDeviceSearch$RssiSupport rssiSupport);

    void onDeviceFound(MultiDeviceSearch$MultiDeviceSearchResult result);

    void onSearchStopped(RequestAccessResult reason);
}

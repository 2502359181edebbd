package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Stands in for the ANT+ plugin library's access results (no registry here serves that library):
 * the ones the app handles.
 */
public enum RequestAccessResult {
    SUCCESS, USER_CANCELLED, CHANNEL_NOT_AVAILABLE, OTHER_FAILURE, DEPENDENCY_NOT_INSTALLED, SEARCH_TIMEOUT,
    BAD_PARAMS, ADAPTER_NOT_DETECTED, UNRECOGNIZED
}

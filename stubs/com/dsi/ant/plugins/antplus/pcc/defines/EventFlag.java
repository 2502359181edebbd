package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Stands in for the ANT+ plugin library's event flags (no registry here serves that library). The
 * app passes the flag sets on unread, so no flag is defined.
 */
public enum EventFlag {
}

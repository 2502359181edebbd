/*
 * Builds a lookup table indexed by RequestAccessResult ordinal that gives each listed result a
 * fixed number from 1 to 9, independent of where the constant sits in the enum. Entries for
 * constants not listed stay 0.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

final class RequestAccessResultSwitchMap {
    /**
     * Sized from the enum when the class loads, so every ordinal of the runtime enum has a slot.
     */
    static final int[] $SwitchMap$com$dsi$ant$plugins$zalreto$pcc$defines$RequestAccessResult = new int[RequestAccessResult.values().length];

    static {
        // Each entry sits in its own try block. If the runtime enum lacks a constant, the
        // NoSuchFieldError is swallowed, that entry stays 0, and the remaining entries are still
        // filled.
        try {
            $SwitchMap$com$dsi$ant$plugins$zalreto$pcc$defines$RequestAccessResult[RequestAccessResult.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dsi$ant$plugins$zalreto$pcc$defines$RequestAccessResult[RequestAccessResult.CHANNEL_NOT_AVAILABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$dsi$ant$plugins$zalreto$pcc$defines$RequestAccessResult[RequestAccessResult.BAD_PARAMS.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$dsi$ant$plugins$zalreto$pcc$defines$RequestAccessResult[RequestAccessResult.OTHER_FAILURE.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$dsi$ant$plugins$zalreto$pcc$defines$RequestAccessResult[RequestAccessResult.DEPENDENCY_NOT_INSTALLED.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$dsi$ant$plugins$zalreto$pcc$defines$RequestAccessResult[RequestAccessResult.ADAPTER_NOT_DETECTED.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$dsi$ant$plugins$zalreto$pcc$defines$RequestAccessResult[RequestAccessResult.USER_CANCELLED.ordinal()] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$com$dsi$ant$plugins$zalreto$pcc$defines$RequestAccessResult[RequestAccessResult.UNRECOGNIZED.ordinal()] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            // Example: whatever ordinal SEARCH_TIMEOUT has, the table reads 9 at that index.
            $SwitchMap$com$dsi$ant$plugins$zalreto$pcc$defines$RequestAccessResult[RequestAccessResult.SEARCH_TIMEOUT.ordinal()] = 9;
        } catch (NoSuchFieldError e9) {
        }
    }
}

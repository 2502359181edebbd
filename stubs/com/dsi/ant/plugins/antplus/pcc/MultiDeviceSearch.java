package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch$MultiDeviceSearchResult;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the ANT+ plugin library's device search (no registry here serves that library; the
 * radio is not here). The devices in range are the ones a run puts into devicesInRange. Without
 * the plugin service app the search stops with the missing dependency answer; with it, it reports
 * each device in range of a wanted type, on the main thread, until closed.
 */
public class MultiDeviceSearch {

    public static final List<MultiDeviceSearch$MultiDeviceSearchResult> devicesInRange = new CopyOnWriteArrayList<>();

    private boolean closed;

    public MultiDeviceSearch(Context context, final EnumSet<DeviceType> deviceTypes,
            final MultiDeviceSearch$SearchCallbacks callbacks) {
        final boolean installed = AntPluginPcc.isPluginServiceInstalled(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                if (!installed) {
                    callbacks.onSearchStopped(RequestAccessResult.DEPENDENCY_NOT_INSTALLED);
                    return;
                }
                callbacks.onSearchStarted(MultiDeviceSearch$RssiSupport.UNAVAILABLE);
                for (MultiDeviceSearch$MultiDeviceSearchResult device : devicesInRange) {
                    if (!closed && deviceTypes.contains(device.getAntDeviceType())) {
                        callbacks.onDeviceFound(device);
                    }
                }
            }
        });
    }

    public void close() {
        closed = true;
    }
}

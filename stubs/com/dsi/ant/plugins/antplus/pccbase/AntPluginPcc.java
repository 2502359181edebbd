package com.dsi.ant.plugins.antplus.pccbase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

/**
 * Stands in for the ANT+ plugin library's device connection base (no registry here serves that
 * library; the radio and the plugin service app are not here). An access request answers on the
 * main thread through the receivers given: granted with a device object when the plugin service
 * app is installed, else the missing dependency answer. A granted device keeps the receivers that
 * are subscribed to it, so that a run can feed them readings.
 */
public abstract class AntPluginPcc {

    public interface IPluginAccessResultReceiver<T extends AntPluginPcc> {
        void onResultReceived(T result, RequestAccessResult resultCode, DeviceState initialDeviceState);
    }

    public interface IDeviceStateChangeReceiver {
        void onDeviceStateChange(DeviceState newDeviceState);
    }

    private static final String PLUGIN_PACKAGE = "com.dsi.ant.plugins.antplus";

    private int deviceNumber;
    IDeviceStateChangeReceiver stateReceiver;

    public static String getMissingDependencyName() {
        return "ANT+ Plugins Service";
    }

    public static String getMissingDependencyPackageName() {
        return PLUGIN_PACKAGE;
    }

    /** True when the plugin service app is installed on this device. */
    public static boolean isPluginServiceInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int getAntDeviceNumber() {
        return deviceNumber;
    }

    protected static <T extends AntPluginPcc> PccReleaseHandle<T> requestAccess(Context context, int deviceNumber,
            final T pcc, final IPluginAccessResultReceiver<T> resultReceiver,
            final IDeviceStateChangeReceiver stateReceiver) {
        final PccReleaseHandle<T> handle = new PccReleaseHandle<>(pcc);
        final boolean installed = isPluginServiceInstalled(context);
        ((AntPluginPcc) pcc).deviceNumber = deviceNumber;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handle.closed) {
                    return;
                }
                if (!installed) {
                    resultReceiver.onResultReceived(null, RequestAccessResult.DEPENDENCY_NOT_INSTALLED, DeviceState.DEAD);
                    return;
                }
                pcc.stateReceiver = stateReceiver;
                resultReceiver.onResultReceived(pcc, RequestAccessResult.SUCCESS, DeviceState.TRACKING);
            }
        });
        return handle;
    }
}

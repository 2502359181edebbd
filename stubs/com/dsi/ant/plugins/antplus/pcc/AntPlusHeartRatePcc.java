package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Stands in for the ANT+ plugin library's heart rate device (no registry here serves that library;
 * see AntPluginPcc for how access is answered). It keeps the receivers subscribed to it.
 */
public class AntPlusHeartRatePcc extends AntPluginPcc {

    /** Where a heart rate reading comes from; the app passes it on unread. */
    public enum DataState {
        LIVE_DATA
    }

    /** Where an RR interval comes from; the app passes it on unread. */
    public enum RrFlag {
        DATA_SOURCE_PAGE_4
    }

    public interface IHeartRateDataReceiver {
        void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags, int computedHeartRate,
                long heartBeatCount, BigDecimal heartBeatEventTime, DataState dataState);
    }

    public interface ICalculatedRrIntervalReceiver {
        void onNewCalculatedRrInterval(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal calculatedRrInterval,
                RrFlag rrFlag);
    }

    public IHeartRateDataReceiver heartRateDataReceiver;
    public ICalculatedRrIntervalReceiver rrIntervalReceiver;

    public static PccReleaseHandle<AntPlusHeartRatePcc> requestAccess(Context context, int antDeviceNumber,
            int searchProximityThreshold, IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultReceiver,
            IDeviceStateChangeReceiver stateReceiver) {
        return requestAccess(context, antDeviceNumber, new AntPlusHeartRatePcc(), resultReceiver, stateReceiver);
    }

    public void subscribeHeartRateDataEvent(IHeartRateDataReceiver receiver) {
        heartRateDataReceiver = receiver;
    }

    public boolean subscribeCalculatedRrIntervalEvent(ICalculatedRrIntervalReceiver receiver) {
        rrIntervalReceiver = receiver;
        return true;
    }
}

package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Stands in for the ANT+ plugin library's bike cadence device (no registry here serves that
 * library; see AntPluginPcc for how access is answered). It keeps the cadence receiver subscribed
 * to it.
 */
public class AntPlusBikeCadencePcc extends AntPlusBikeSpdCadCommonPcc {

    public interface ICalculatedCadenceReceiver {
        void onNewCalculatedCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal calculatedCadence);
    }

    public ICalculatedCadenceReceiver calculatedCadenceReceiver;

    private AntPlusBikeCadencePcc(boolean combinedSensor) {
        super(combinedSensor);
    }

    public static PccReleaseHandle<AntPlusBikeCadencePcc> requestAccess(Context context, int antDeviceNumber,
            int searchProximityThreshold, boolean isSpdCadCombinedSensor,
            IPluginAccessResultReceiver<AntPlusBikeCadencePcc> resultReceiver,
            IDeviceStateChangeReceiver stateReceiver) {
        return requestAccess(context, antDeviceNumber, new AntPlusBikeCadencePcc(isSpdCadCombinedSensor),
                resultReceiver, stateReceiver);
    }

    public void subscribeCalculatedCadenceEvent(ICalculatedCadenceReceiver receiver) {
        calculatedCadenceReceiver = receiver;
    }
}

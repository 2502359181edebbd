package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EnumSet;

/**
 * Stands in for the ANT+ plugin library's bike speed and distance device (no registry here serves
 * that library; see AntPluginPcc for how access is answered). It keeps the receivers subscribed to
 * it. The receivers turn raw wheel revolution counts into speed (m/s) and distance (m) with the
 * wheel circumference (m) they are made with.
 */
public class AntPlusBikeSpeedDistancePcc extends AntPlusBikeSpdCadCommonPcc {

    public abstract static class CalculatedSpeedReceiver {
        private final BigDecimal wheelCircumference;
        private BigDecimal lastEventTime;
        private long lastRevolutions;

        public CalculatedSpeedReceiver(BigDecimal wheelCircumference) {
            this.wheelCircumference = wheelCircumference;
        }

        public abstract void onNewCalculatedSpeed(long estTimestamp, EnumSet<EventFlag> eventFlags,
                BigDecimal calculatedSpeed);

        /**
         * A raw reading: the time of the last wheel event in seconds and the revolutions counted so
         * far. From the second reading with a later event time on, the speed goes to
         * onNewCalculatedSpeed.
         */
        public final void onNewRawSpeedData(long estTimestamp, EnumSet<EventFlag> eventFlags,
                BigDecimal timestampOfLastEvent, long cumulativeRevolutions) {
            if (lastEventTime != null && timestampOfLastEvent.compareTo(lastEventTime) > 0) {
                BigDecimal metres = wheelCircumference.multiply(BigDecimal.valueOf(cumulativeRevolutions - lastRevolutions));
                onNewCalculatedSpeed(estTimestamp, eventFlags,
                        metres.divide(timestampOfLastEvent.subtract(lastEventTime), 6, RoundingMode.HALF_UP));
            }
            lastEventTime = timestampOfLastEvent;
            lastRevolutions = cumulativeRevolutions;
        }
    }

    public abstract static class CalculatedAccumulatedDistanceReceiver {
        private final BigDecimal wheelCircumference;

        public CalculatedAccumulatedDistanceReceiver(BigDecimal wheelCircumference) {
            this.wheelCircumference = wheelCircumference;
        }

        public abstract void onNewCalculatedAccumulatedDistance(long estTimestamp, EnumSet<EventFlag> eventFlags,
                BigDecimal calculatedAccumulatedDistance);

        /** A raw reading: the wheel revolutions counted so far. */
        public final void onNewRawDistanceData(long estTimestamp, EnumSet<EventFlag> eventFlags,
                long cumulativeRevolutions) {
            onNewCalculatedAccumulatedDistance(estTimestamp, eventFlags,
                    wheelCircumference.multiply(BigDecimal.valueOf(cumulativeRevolutions)));
        }
    }

    public CalculatedSpeedReceiver calculatedSpeedReceiver;
    public CalculatedAccumulatedDistanceReceiver calculatedDistanceReceiver;

    private AntPlusBikeSpeedDistancePcc(boolean combinedSensor) {
        super(combinedSensor);
    }

    public static PccReleaseHandle<AntPlusBikeSpeedDistancePcc> requestAccess(Context context, int antDeviceNumber,
            int searchProximityThreshold, boolean isSpdCadCombinedSensor,
            IPluginAccessResultReceiver<AntPlusBikeSpeedDistancePcc> resultReceiver,
            IDeviceStateChangeReceiver stateReceiver) {
        return requestAccess(context, antDeviceNumber, new AntPlusBikeSpeedDistancePcc(isSpdCadCombinedSensor),
                resultReceiver, stateReceiver);
    }

    public void subscribeCalculatedSpeedEvent(CalculatedSpeedReceiver receiver) {
        calculatedSpeedReceiver = receiver;
    }

    public void subscribeCalculatedAccumulatedDistanceEvent(CalculatedAccumulatedDistanceReceiver receiver) {
        calculatedDistanceReceiver = receiver;
    }
}

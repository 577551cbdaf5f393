package app.cell.scan;

import android.hardware.Sensor;

import app.measurement.MeasurementType;

/**
 * One-shot significant-motion sensor task behind SignificantMotionInstruction (API 18+). Its
 * trigger is recorded in one shared result.
 */
public class SignificantMotionSensor extends TriggerSensorTask {
    public static final TriggerResult result = new TriggerResult();

    @Override public TriggerResult createResult() {
        return result;
    }

    @Override public MeasurementType getType() {
        return MeasurementType.SIGNIFICANT_MOTION;
    }

    @Override public int getTimeRequired() {
        // The trigger request is cancelled after 2 s (TriggerSensorTask).
        return 2000;
    }

    @Override public int getSensorType() {
        return Sensor.TYPE_SIGNIFICANT_MOTION;
    }
}

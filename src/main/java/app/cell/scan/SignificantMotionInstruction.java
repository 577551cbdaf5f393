/*
 * Runs a significant-motion measurement through one SignificantMotionSensor shared by all
 * instances. The sensor is created on first use on API 18 or later; below that the task takes no
 * time and does nothing.
 */
package app.cell.scan;

import android.os.Build;

import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.measurement.MeasurementResult;

/**
 * A task that runs the shared {@link SignificantMotionSensor} on API 18+.
 * Returns no result upon {@link ResultTask#retrieveResult()} called.
 */
public class SignificantMotionInstruction extends FinishNotifier implements ResultTask {
    /**
     * Static, so every instance and every run share one sensor. It is created in whichever of
     * getTimeRequired or perform is called first.
     */
    public static SignificantMotionSensor motionSensor;

    @Override
    public MeasurementType getType() {
        return MeasurementType.SIGNIFICANT_MOTION;
    }

    @Override
    public int getTimeRequired() {
        // On API levels below 18 no sensor is created, and the required time is 0.
        if (Build.VERSION.SDK_INT >= 18) {
            if (motionSensor == null) {
                motionSensor = new SignificantMotionSensor();
            }
            return motionSensor.getTimeRequired();
        }
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        if (Build.VERSION.SDK_INT >= 18) {
            if (motionSensor == null) {
                motionSensor = new SignificantMotionSensor();
            }
            motionSensor.perform(instruction);
        }
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        // Completion is signalled, but no result object is produced.
        return null;
    }
}

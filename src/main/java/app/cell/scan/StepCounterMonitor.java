/*
 * Reports step detector events through TriggerSensorTask. The result object is one
 * StepDataSourceImpl, stored in a static field and created on first use, so every instance of this
 * monitor shares it.
 */
package app.cell.scan;

import android.hardware.Sensor;

import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;

@SuppressWarnings("WeakerAccess")
public class StepCounterMonitor extends TriggerSensorTask implements ResultTask {
    @Override public TriggerResult createResult() {
        if (StepDataSourceImpl.instance == null) {
            StepDataSourceImpl.instance = new StepDataSourceImpl();
        }
        return StepDataSourceImpl.instance;
    }

    @Override public MeasurementType getType() {
        return MeasurementType.STEP_OCCURRED;
    }

    @Override public int getTimeRequired() {
        return 2000;
    }

    @Override public int getSensorType() {
        return Sensor.TYPE_STEP_DETECTOR;
    }
}

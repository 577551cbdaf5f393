package app.cell.scan;

import android.content.ContentValues;

import app.measurement.FetchStatus;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;

/**
 * The DEVICE_ON_OFF measurement: code that runs sees the device on, so it reports DEVICE_BOOT
 * (ConnectionMonitor then treats the boot event as current, and the routines scheduled on it are
 * registered).
 */
public class DeviceOnOffInstruction extends FinishNotifier implements ResultTask {

    public static final MeasurementResult DEVICE_ON = new MeasurementResult() {
        @Override
        public FetchStatus getFetchStatus() {
            return FetchStatus.DEVICE_BOOT;
        }

        @Override
        public ContentValues toContentValues(ContentValues values) {
            return values;
        }
    };

    @Override
    public MeasurementType getType() {
        return MeasurementType.DEVICE_ON_OFF;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return DEVICE_ON;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}

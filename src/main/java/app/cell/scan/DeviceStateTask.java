package app.cell.scan;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import app.cache.store.MetricField;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.util2.AppContext;
import d.c.a.n.task.ResultTask;

/**
 * Core sub-task: the device and OS the readings come from (make, model, release, API level, uptime).
 */
public class DeviceStateTask extends FinishNotifier implements ResultTask {

    public enum Field implements MetricField {
        DEVICE_MANUFACTURER(3000000, String.class),
        DEVICE_MODEL(3000000, String.class),
        DEVICE_BRAND(3000000, String.class),
        OS_VERSION(3000000, String.class),
        OS_SDK(3000000, Integer.class),
        DEVICE_UPTIME(3000000, Long.class);

        public final int version;
        public final Class type;

        Field(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }

    /**
     * Its own result class, so the composite row keeps it apart from the other sub-tasks' results.
     */
    public static class Result extends FieldResult {
        public Result() {
            super(Field.values());
        }
    }

    public FieldResult result = new Result();

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE;
    }

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        Context context = AppContext.appContext;
        FieldResult r = new Result();
        r.set(Field.DEVICE_MANUFACTURER, Build.MANUFACTURER);
        r.set(Field.DEVICE_MODEL, Build.MODEL);
        r.set(Field.DEVICE_BRAND, Build.BRAND);
        r.set(Field.OS_VERSION, Build.VERSION.RELEASE);
        r.set(Field.OS_SDK, Build.VERSION.SDK_INT);
        r.set(Field.DEVICE_UPTIME, SystemClock.elapsedRealtime());
        result = r;
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return result;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}

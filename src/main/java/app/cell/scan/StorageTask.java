package app.cell.scan;

import android.content.Context;
import android.app.ActivityManager;
import android.os.Environment;
import android.os.StatFs;

import app.cache.store.MetricField;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.util2.AppContext;
import d.c.a.n.task.ResultTask;

/**
 * Core sub-task: free and total internal storage and the device memory state.
 */
public class StorageTask extends FinishNotifier implements ResultTask {

    public enum Field implements MetricField {
        STORAGE_INTERNAL_FREE(3000000, Long.class),
        STORAGE_INTERNAL_TOTAL(3000000, Long.class),
        MEMORY_AVAILABLE(3000000, Long.class),
        MEMORY_TOTAL(3000000, Long.class),
        MEMORY_LOW(3000000, Boolean.class);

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
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        r.set(Field.STORAGE_INTERNAL_FREE, stat.getAvailableBytes());
        r.set(Field.STORAGE_INTERNAL_TOTAL, stat.getTotalBytes());
        ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memory);
            r.set(Field.MEMORY_AVAILABLE, memory.availMem);
            r.set(Field.MEMORY_TOTAL, memory.totalMem);
            r.set(Field.MEMORY_LOW, memory.lowMemory);
        }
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

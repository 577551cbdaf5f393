package app.cell.scan;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.cache.store.MetricField;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.util2.AppContext;
import d.c.a.n.task.ResultTask;

/**
 * Core sub-task: whether the phone is roaming.
 */
public class RoamingTask extends FinishNotifier implements ResultTask {

    public enum Field implements MetricField {
        IS_NETWORK_ROAMING(3028000, Boolean.class);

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
        TelephonyManager manager = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            r.set(Field.IS_NETWORK_ROAMING, manager.isNetworkRoaming());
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

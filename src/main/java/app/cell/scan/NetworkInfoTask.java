package app.cell.scan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.cache.store.MetricField;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.util2.AppContext;
import d.c.a.n.task.ResultTask;

/**
 * Core sub-task: the active data network (connected, type and subtype, metered).
 */
public class NetworkInfoTask extends FinishNotifier implements ResultTask {

    public enum Field implements MetricField {
        NETWORK_CONNECTED(3000000, Boolean.class),
        NETWORK_TYPE_NAME(3000000, String.class),
        NETWORK_SUBTYPE_NAME(3000000, String.class),
        NETWORK_IS_METERED(3000000, Boolean.class);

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
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            r.set(Field.NETWORK_CONNECTED, info != null && info.isConnected());
            if (info != null) {
                r.set(Field.NETWORK_TYPE_NAME, info.getTypeName());
                r.set(Field.NETWORK_SUBTYPE_NAME, info.getSubtypeName());
            }
            r.set(Field.NETWORK_IS_METERED, manager.isActiveNetworkMetered());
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

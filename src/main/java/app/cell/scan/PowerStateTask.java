package app.cell.scan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import app.cache.store.MetricField;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.util2.AppContext;
import d.c.a.n.task.ResultTask;

/**
 * Core sub-task: whether the device is charging and in interactive use.
 */
public class PowerStateTask extends FinishNotifier implements ResultTask {

    public enum Field implements MetricField {
        IS_CHARGING(3000000, Boolean.class),
        IS_INTERACTIVE(3000000, Boolean.class);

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
        if (context != null) {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            r.set(Field.IS_CHARGING, status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (power != null) {
                r.set(Field.IS_INTERACTIVE, power.isInteractive());
            }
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

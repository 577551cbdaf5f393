package app.cell.scan;

import android.content.Context;
import android.app.ActivityManager;
import android.content.pm.PackageManager;

import java.util.List;

import app.cache.store.MetricField;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.util2.AppContext;
import d.c.a.n.task.ResultTask;

/**
 * Core sub-task: the state of this app while the reading is taken (version, whether its UI is in the foreground).
 */
public class AppStateTask extends FinishNotifier implements ResultTask {

    public enum Field implements MetricField {
        APP_VERSION_NAME(3000000, String.class),
        APP_IN_FOREGROUND(3000000, Boolean.class);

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
            try {
                r.set(Field.APP_VERSION_NAME, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            boolean foreground = false;
            List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.processName != null && process.processName.equals(context.getPackageName())
                            && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        foreground = true;
                    }
                }
            }
            r.set(Field.APP_IN_FOREGROUND, foreground);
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

/*
 * Collects power and process state into a new PowerStatus on each perform and returns it from
 * retrieveResult after signalling finish. Each value is read only when its system service exists
 * and the SDK level supports the call, and is null otherwise.
 */
package app.cell.scan;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.util.Iterator;
import java.util.List;

import app.cache.ClientProvider;
import app.measurement.MeasurementResult;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;

public class SystemStatusCollector extends FinishNotifier implements ResultTask {
    public PowerStatus state;

    @Override
    public MeasurementType getType() {
        return MeasurementType.SYSTEM_STATUS;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void perform(MeasurementInstruction instruction) {
        Context context = app.util2.AppContext.appContext;
        // Without an app context the previous state is kept, and it is null if perform has never
        // built one.
        if (context == null) {
            return;
        } else {
            this.state = new PowerStatus();
        }

        PowerManager powerManager = (PowerManager)context.getSystemService("power");
        ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
        ClientProvider.getInstance();
        // The usage stats service is looked up only on SDK 22 or later; below that, appInactive
        // and appStandbyBucket stay null.
        UsageStatsManager usageStatsManager = Build.VERSION.SDK_INT >= 22 ? (UsageStatsManager)context.getSystemService("usagestats") : null;
        String pkgName = context.getPackageName();

        // Device idle needs SDK 23, and power save mode needs SDK 21.
        this.state.deviceIdle = powerManager != null && Build.VERSION.SDK_INT >= 23 ? Boolean.valueOf(powerManager.isDeviceIdleMode()) : null;
        this.state.powerSaveMode = powerManager != null && Build.VERSION.SDK_INT >= 21 ? Boolean.valueOf(powerManager.isPowerSaveMode()) : null;

        Boolean isForegroundProcess;
        List<ActivityManager.RunningAppProcessInfo> appProcesses;
        // A readable process list starts at false and turns true only for a foreground-importance
        // entry named after this package. An unavailable manager or list gives null. Example: this
        // package listed at a lower importance yields false.
        if (activityManager != null && (appProcesses = activityManager.getRunningAppProcesses()) != null) {
            isForegroundProcess = Boolean.FALSE;
            for (Iterator<ActivityManager.RunningAppProcessInfo> pkg = appProcesses.iterator(); pkg.hasNext(); ) {
                ActivityManager.RunningAppProcessInfo process = pkg.next();
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        process.processName.equals(pkgName)) {
                    isForegroundProcess = Boolean.TRUE;
                    break;
                }
            }
        } else {
            isForegroundProcess = null;
        }

        this.state.foregroundProcess = isForegroundProcess;

        this.state.appInactive = usageStatsManager != null && Build.VERSION.SDK_INT >= 23 ? Boolean.valueOf(usageStatsManager.isAppInactive(pkgName)) : null;

        // The standby bucket needs SDK 28, while app inactivity above needs SDK 23, and both need
        // the usage stats service.
        this.state.appStandbyBucket = usageStatsManager != null && Build.VERSION.SDK_INT >= 28 ? Integer.valueOf(usageStatsManager.getAppStandbyBucket()) : null;
    }

    @Override
    public MeasurementResult retrieveResult() {
        // Returns null when perform has never run with an app context.
        this.notifyFinish();
        return this.state;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}

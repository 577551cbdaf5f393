package app.cell.scan;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import app.measurement.FetchStatus;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.util2.AppContext;
import d.c.a.n.device.ReportCollector;
import d.c.a.n.task.ResultTask;

/**
 * The PERMISSION_MEASUREMENT: the app's grant state (PackageManager.PERMISSION_GRANTED 0 /
 * DENIED -1) of the permissions collection depends on, under the PM_* columns of ReportCollector.
 * Background location only exists from API 29; below it the column stays empty.
 */
public class PermissionMeasurement extends FinishNotifier implements ResultTask {

    public static class PermissionResult implements MeasurementResult {
        public Integer readPhoneState;
        public Integer fineLocation;
        public Integer coarseLocation;
        public Integer backgroundLocation;

        @Override
        public FetchStatus getFetchStatus() {
            return FetchStatus.EMPTY;
        }

        @Override
        public ContentValues toContentValues(ContentValues values) {
            AppContext.putValue(values, ReportCollector.CollectorField.PM_READ_PHONE_STATE.getName(), readPhoneState);
            AppContext.putValue(values, ReportCollector.CollectorField.PM_ACCESS_FINE_LOCATION.getName(), fineLocation);
            AppContext.putValue(values, ReportCollector.CollectorField.PM_ACCESS_COARSE_LOCATION.getName(), coarseLocation);
            AppContext.putValue(values, ReportCollector.CollectorField.PM_ACCESS_BACKGROUND_LOCATION.getName(), backgroundLocation);
            return values;
        }
    }

    public PermissionResult result = new PermissionResult();

    @Override
    public MeasurementType getType() {
        return MeasurementType.PERMISSION_MEASUREMENT;
    }

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        Context context = AppContext.appContext;
        PermissionResult r = new PermissionResult();
        if (context != null) {
            r.readPhoneState = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
            r.fineLocation = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            r.coarseLocation = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (Build.VERSION.SDK_INT >= 29) {
                r.backgroundLocation = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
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

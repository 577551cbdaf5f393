package app.cell.scan;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.telemetry.storage.IpPreferences;
import app.util2.AppContext;
import d.c.a.n.task.ResultTask;

/**
 * The LOCATION measurement: takes the freshest fix among the platform's last known locations
 * (when location permission is granted) and the one saved by the SDK, and saves the fix it chose
 * so later routines can use it.
 */
public class DownloadTask extends FinishNotifier implements ResultTask {

    public LocationSample result;

    @Override
    public MeasurementType getType() {
        return MeasurementType.LOCATION;
    }

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        Context context = AppContext.appContext;
        IpPreferences preferences = IpPreferences.AppContextProvider.INSTANCE;
        TimeFixedLocation best = preferences.loadLocation();
        if (best != null && (best.mElapsedRealTimeMillis <= 0L
                || best.mElapsedRealTimeMillis > SystemClock.elapsedRealtime())) {
            best = null;
        }
        if (context != null && (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    Location location;
                    try {
                        location = manager.getLastKnownLocation(provider);
                    } catch (SecurityException e) {
                        location = null;
                    }
                    if (location != null) {
                        TimeFixedLocation candidate = new TimeFixedLocation(location);
                        if (best == null || candidate.mElapsedRealTimeMillis > best.mElapsedRealTimeMillis) {
                            best = candidate;
                        }
                    }
                }
            }
        }
        if (best != null) {
            preferences.saveLocation(best);
        }
        result = new LocationSample(best, SystemClock.elapsedRealtime());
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

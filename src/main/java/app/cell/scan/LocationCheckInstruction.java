/*
 * Waits up to three seconds for a recent location fix, then reports through RecentLocationResult
 * whether one is available. perform uses the fused provider when the background setting
 * "fused_location_provider_enabled" is true, and a no-op provider otherwise. It registers this
 * object as a listener and blocks on a one-count latch, which onResult releases when a recent fix
 * arrives. The listener is removed after the wait whether or not a fix came. retrieveResult builds
 * the result lazily, and that result rereads the provider when asked for its status.
 */
package app.cell.scan;

import android.content.Context;

import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import com.google.android.gms.location.LocationServices;
import app.util2.AppContext;
import app.config2.AppConfig;
import app.config2.AppSettings;
import d.c.a.n.task.ResultTask;
import app.permission.PermissionHelper;
import app.telemetry.storage.IpPreferences;
import app.config2.AppSettings;
import app.measurement.MeasurementResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instruction that waits up to three seconds for a location and checks with
 * {@link AppContext#isRecent} whether it is recent. {@link RecentLocationResult} applies the same check.
 */
public class LocationCheckInstruction extends FinishNotifier implements ResultTask, ResultListener {
    /**
     * A new latch is created on each perform run before the listener is registered, so onResult
     * always finds a latch to count down.
     */
    public transient CountDownLatch latch;
    /**
     * perform does its work only when this is false. It stays true from just before the latch is
     * created until after the listener is removed.
     */
    public AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Read once at construction. onResult takes the maximum location age from this copy, while
     * perform reads the configuration again on each run.
     */
    public transient AppSettings settings = AppConfig.getInstance()
            .config;
    public RecentLocationResult result;

    public LocationCheckInstruction() {
    }


    @Override
    public void onResult(TimeFixedLocation location) {
        String message = "onLocationChanged() called with: location = [" + location + "] From thread: " + Thread.currentThread()
                .getId() + " Ref: [" + LocationCheckInstruction.this + "]";
        // A fix older than the configured maximum age leaves the latch untouched, so the wait goes
        // on until a recent fix arrives or the timeout ends it.
        if (AppContext.isRecentLocation(location, ((AppSettings) settings).getLocationMaxAgeMs())) {
            latch.countDown();
        }

    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CHECK_HAS_RECENT_LOCATION;
    }

    @Override
    synchronized public void perform(MeasurementInstruction measurementInstruction) {
        String message =
                "perform() called with: instruction = [" + measurementInstruction + "] From thread: " + Thread.currentThread()
                        .getId() + " Ref: [" + LocationCheckInstruction.this + "]";
        if (!running.get()) {
            running.set(true);
            latch = new CountDownLatch(1);
            AppSettings settings = AppConfig.getInstance().config;
            StatusSource locationProvider;
            // The setting defaults to false, so the no-op provider is used unless the setting is
            // turned on.
            if (settings.backgroundConfig.getBooleanOr("fused_location_provider_enabled", false)) {
                Context context = AppContext.appContext;
                IpPreferences ipPreferences = IpPreferences.AppContextProvider.INSTANCE;
                PermissionHelper permissionHelper = PermissionHelper.PermissionRegistry.INSTANCE;
                FusedLocationProvider fusedProvider = FusedLocationProvider.Holder.INSTANCE;
                locationProvider = fusedProvider;
                // first use: wire up the fused provider before listening
                if (fusedProvider.fusedLocationClient == null) {
                    fusedProvider.permissionChecker = permissionHelper;
                    fusedProvider.locationSettingsStates = new LocationSettings();
                    fusedProvider.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                    fusedProvider.settingsClient = LocationServices.getSettingsClient(context);
                    fusedProvider.locationCache = ipPreferences;
                    fusedProvider.appSettings = settings;
                    // Seeds the shared provider with the location loaded from preferences, so it
                    // holds a last location before any new fix arrives.
                    fusedProvider.lastLocation = ipPreferences.loadLocation();
                    fusedProvider.locationCallback = new LocationUpdater(fusedProvider);
                    fusedProvider.updateLastLocation2();
                }
            } else {
                locationProvider = NoopLocationProvider.NoopLocationProviderHolder.INSTANCE;
            }
            locationProvider.addListener(LocationCheckInstruction.this);
            try {
                // Returns after three seconds even without a recent fix, and an interrupt only
                // ends the wait early. The result of the wait is ignored, because
                // RecentLocationResult judges the outcome later from the provider's snapshot.
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Runs after every wait, whether it timed out, succeeded or was interrupted, so this
            // object does not stay registered past the run.
            locationProvider.removeListener2(LocationCheckInstruction.this);
            // Cleared last, so the next perform call can start a new run.
            running.set(false);

        }
    }

    @Override
    public MeasurementResult retrieveResult() {
        // Finish is signalled before the result is created or returned.
        notifyFinish();
        RecentLocationResult current;
        synchronized (this) {
            // The result is created once and then reused, so later calls return the same object.
            if (result == null) {
                result = new RecentLocationResult();
            }
            String message = "getMeasurementResult() returned: " + result;
            current = result;
        }
        String message = "retrieveResult() returned: " + current;
        return current;
    }

    @Override
    public int getTimeRequired() {
        // Matches the three-second latch timeout in perform.
        return 3000;
    }
}

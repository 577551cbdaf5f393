package app.storage;

import android.content.Context;

import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.cell.scan.FusedLocationProvider;
import app.cell.scan.LocationSettings;
import app.cell.scan.LocationUpdater;
import app.cell.scan.ResultListener;
import app.cell.scan.TimeFixedLocation;
import app.config.model.DeviceLocation;
import app.config2.AppConfig;
import app.permission.PermissionHelper;
import app.telemetry.storage.DeviceState;
import app.telemetry.storage.IpPreferences;
import app.util2.AppContext;

/**
 * The device's last location fix, from the app's fused location provider. While started it takes
 * each fix the provider reports: the listeners get the new fix while the state still holds the
 * one before, then the fix becomes the state and the callbacks are told.
 */
public final class DeviceLocationController implements JobController, ResultListener {
    private final Context context;
    private final TimestampFormatter clock;
    private final FusedLocationProvider provider = FusedLocationProvider.Holder.INSTANCE;
    // the provider waits on Play services for its settings and fixes, so it is called off the caller's thread
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<CompletionCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile DeviceLocation state = new DeviceLocation();

    public DeviceLocationController(Context context, TimestampFormatter clock) {
        this.context = context.getApplicationContext();
        this.clock = clock;
    }

    @Override
    public DeviceLocation getState() {
        return state;
    }

    @Override
    public boolean hasListener(StateListener listener) {
        return listeners.contains(listener);
    }

    @Override
    public boolean hasCallback(CompletionCallback callback) {
        return callbacks.contains(callback);
    }

    @Override
    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addCallback(CompletionCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void removeCallback(CompletionCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void cancelAll() {
        listeners.clear();
        callbacks.clear();
    }

    /** Asks the provider for fixes, wiring it up first as the app's other location users do. */
    @Override
    public void start() {
        executor.execute(() -> {
            if (provider.fusedLocationClient == null) {
                if (AppContext.appContext == null) DeviceState.setContext(context);
                IpPreferences preferences = IpPreferences.AppContextProvider.INSTANCE;
                provider.permissionChecker = PermissionHelper.PermissionRegistry.INSTANCE;
                provider.locationSettingsStates = new LocationSettings();
                provider.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                provider.settingsClient = LocationServices.getSettingsClient(context);
                provider.locationCache = preferences;
                provider.appSettings = AppConfig.getInstance().config;
                provider.lastLocation = preferences.loadLocation();
                provider.locationCallback = new LocationUpdater(provider);
                provider.updateLastLocation2();
            }
            provider.addListener(this);
        });
    }

    @Override
    public void stop() {
        executor.execute(() -> provider.removeListener2(this));
    }

    @Override
    public void onResult(TimeFixedLocation fix) {
        DeviceLocation location = new DeviceLocation(fix.mLatitude, fix.mLongitude, fix.mProvider,
                fix.mElapsedRealTimeMillis, clock.getNowMs(), fix.mAltitude, fix.mSpeed, fix.mBearing,
                fix.mAccuracy, fix.mSatelliteCount, fix.mIsFromMockProvider);
        for (StateListener listener : listeners) listener.onStateChanged(location);
        state = location;
        for (CompletionCallback callback : callbacks) callback.onComplete();
    }
}

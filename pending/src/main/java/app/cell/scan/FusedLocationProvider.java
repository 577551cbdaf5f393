package app.cell.scan;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import app.config2.AppSettings;
import app.config2.AppSettings;
import app.telemetry.storage.IpPreferences;
import app.permission.PermissionHelper;

/**
 * Use the Google Play Services Fused Location Provider to get location when possible.
 */
public class FusedLocationProvider implements StatusSource {

    /**
     * Holder idiom: the single instance is created lazily, on first access to Holder, and class
     * initialisation makes that thread-safe.
     */
    public static final class Holder {
        public static final FusedLocationProvider INSTANCE = new FusedLocationProvider();
    }

    public d.b.a.c.h.a fusedLocationClient;
    public d.b.a.c.h.i_2 settingsClient;
    public PermissionHelper permissionChecker;

    public d.b.a.c.h.b_2 locationCallback;
    public LocationSettings locationSettingsStates;

    public IpPreferences locationCache;
    public AppSettings appSettings;

    public TimeFixedLocation lastLocation;
    public CopyOnWriteArrayList<ResultListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerThread handlerThread;

    private FusedLocationProvider() {

    }

    @Override
    public boolean isAvailable() {
        // Throws NullPointerException until updateLocationSettings2 has received a non-null
        // settings state.
        return this.locationSettingsStates.locationEnabled.get();
    }

    @Override
    public TimeFixedLocation getSnapshot() {
        updateLastLocation2();
        String message = "getLocation() returned: " + lastLocation;
        return lastLocation;
    }

    @Override
    public void addListener2(final ResultListener listener) {
        String message = "addListener() called with: listener = [" + listener + "]";
        // A listener added twice is kept once, so it is notified once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        updateLastLocation2();

        // A recent enough location is delivered to the listeners right away.
        TimeFixedLocation location = lastLocation;
        String locationMessage = "isRecentLocation() called with: location = [" + location + "]";
        if (app.util2.AppContext.isRecentLocation(location,
                ((AppSettings) appSettings).getMaxLocationAge())) {
            // Only a location within the configured maximum age is pushed at once; otherwise fresh
            // updates are requested below.
            notifyListeners();
        } else {
            Thread thread = Thread.currentThread();
            long id = thread.getId();
            Looper looper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();

            // Background thread whose looper receives the location callbacks.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("FusedLocationCallback");
                handlerThread.start();
            }

            LocationRequest request = new LocationRequest();
            // The settings check uses a no-power request, so it only asks about the location
            // settings and does not request a fix.
            request.l(LocationRequest.PRIORITY_NO_POWER);
            ArrayList<LocationRequest> requests = new ArrayList<>();
            requests.add(request);
            d.b.a.c.m.g_2 settingsTask = settingsClient.g(new d.b.a.c.h.e_2(requests, false, false, null));

            try {
                // Waits at most 2 seconds. On failure or timeout the previous settings state is
                // kept, which may still be null.
                d.b.a.c.h.f_2 settingsResponse = (d.b.a.c.h.f_2) c.v.z.b(settingsTask, 2L, TimeUnit.SECONDS);
                d.b.a.c.h.g_2 states = (d.b.a.c.h.g_2) settingsResponse.a;
                updateLocationSettings2(states.c_4);
            } catch (ExecutionException | InterruptedException | TimeoutException ignored) {
            }

            try { // A missing settings state or looper skips the location updates.
                if (locationSettingsStates.locationEnabled.get() && permissionChecker.hasLocation()) {
                    final LocationRequest request2;
                    // High accuracy needs both fine permission and usable GPS; otherwise balanced
                    // power is used.
                    if (permissionChecker.hasFineLocation() && locationSettingsStates.gpsUsable.get()) {
                        request2 = createLocationRequest(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    } else {
                        request2 = createLocationRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    }
                    d.b.a.c.h.b_2 callback = locationCallback;
                    Looper looper1 = handlerThread.getLooper();
                    String requestMessage = "requestLocationUpdate() called: " + request2;
                    fusedLocationClient.i(request2, callback, looper1);
                }

            } catch (NullPointerException ignored) {
            }
        }
    }

    @Override
    public void removeListener2(final ResultListener listener) {
        String message = "removeListener() called with: listener = [" + listener + "]";
        listeners.remove(listener);
        // Updates stop, the callback thread quits and the last location is persisted only when the
        // last listener goes. A later addListener2 therefore starts a new thread.
        if (listeners.isEmpty()) {
            fusedLocationClient.h(locationCallback);
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
            locationCache.save(lastLocation);
        }
    }

    /**
     * Create a LocationRequest using the location request settings from the
     * config, falling back to defaults for missing values.
     */
    public final LocationRequest createLocationRequest(int priority) {
        LocationRequest request = new LocationRequest();

        // Same per-key fallback rules as in AbstractLocationProvider: defaults of 2000 ms
        // interval, 300 ms fastest, 10000 ms expiry and 2 updates.
        JSONObject json = ((AppSettings) appSettings).remoteConfig.json;
        long interval = 2000L;
        try {
            interval = json.getLong("location_update_interval_ms");
        } catch (Exception ignored) {
        }
        request.i(interval);

        json = ((AppSettings) appSettings).remoteConfig.json;
        long fastestInterval = 300L;
        try {
            fastestInterval = json.getLong("location_update_fastest_interval_ms");
        } catch (Exception ignored) {
        }
        request.h(fastestInterval);

        json = ((AppSettings) appSettings).remoteConfig.json;
        long expirationDuration = 10000L;
        try {
            expirationDuration = json.getLong("location_expiration_duration_ms");
        } catch (Exception ignored) {
        }
        if (expirationDuration > 0L) {
            request.g(expirationDuration);
        }

        json = ((AppSettings) appSettings).remoteConfig.json;
        int numUpdates = 2;
        try {
            numUpdates = json.getInt("location_num_updates");
        } catch (Exception ignored) {
        }
        if (numUpdates > 0) request.k(numUpdates);
        request.l(priority);

        return request;
    }


    public void notifyListeners() {
        for (ResultListener listener : listeners) {
            listener.onResult(lastLocation);
        }
    }

    @SuppressLint("MissingPermission")
    public void updateLastLocation2() {
        Thread thread = Thread.currentThread();
        long id = thread.getId();
        Looper looper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();

        // Without location permission the cached lastLocation is left unchanged.
        if (!permissionChecker.hasLocation()) return;
        d.b.a.c.m.g_2<Location> task = fusedLocationClient.g();
        Location location = null;
        try {
            // Blocks the calling thread for up to 2 seconds.
            c.v.z.b(task, 2L, TimeUnit.SECONDS);

            location = task.i();
            String message = "updateLastLocation() task returned: " + location;

        } catch (ExecutionException | InterruptedException | TimeoutException ignored) {
        }       // Do nothing if the Task fails, just return

        // A null result, such as no fix yet or a failed task, never overwrites an earlier
        // location.
        if (location != null) {
            lastLocation = new TimeFixedLocation(location);
        }
    }

    public final void updateLocationSettings2(d.b.a.c.h.h_2 newLocationSettingsStates) {
        if (newLocationSettingsStates != null) {
            if (locationSettingsStates == null) {
                locationSettingsStates = new LocationSettings();
            }

            locationSettingsStates.gpsUsable.set(newLocationSettingsStates.b);
            locationSettingsStates.networkUsable.set(newLocationSettingsStates.c_4);
            locationSettingsStates.locationEnabled.set(
                    newLocationSettingsStates.e || newLocationSettingsStates.f);
            String message = "updateLocationSettings() New locationSettingsStates = [" + locationSettingsStates + "]";
        }
    }

}

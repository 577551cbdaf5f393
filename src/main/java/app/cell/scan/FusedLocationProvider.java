/*
 * Singleton location source backed by the Play Services fused provider. addListener registers a
 * listener and refreshes the last known location. It then either delivers that location at once
 * when it is recent enough, or checks the device location settings and starts updates on a
 * dedicated callback thread. removeListener2 tears that down when the last listener leaves and
 * persists the location. getSnapshot and addListener both block for up to 2 seconds per Play
 * Services task through Tasks.await. The public client, settings, permission, cache and config
 * fields are dereferenced without checks, so they must be assigned on INSTANCE before any listener
 * or snapshot call.
 */
package app.cell.scan;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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
     * INSTANCE is built on first access to Holder, and class initialization gives one-time,
     * thread-safe creation.
     */
    public static final class Holder {
        public static final FusedLocationProvider INSTANCE = new FusedLocationProvider();
    }

    public FusedLocationProviderClient fusedLocationClient;
    public SettingsClient settingsClient;
    public PermissionHelper permissionChecker;

    public LocationCallback locationCallback;
    /**
     * Null until updateLocationSettings receives a non-null state; after that it is only updated
     * and never reset to null.
     */
    public LocationSettings locationSettingsStates;

    public IpPreferences locationCache;
    public AppSettings appSettings;

    /**
     * Latest fix together with its time; it is replaced only when the fused client returns a
     * non-null location, so it can be stale or null.
     */
    public TimeFixedLocation lastLocation;
    public CopyOnWriteArrayList<ResultListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerThread handlerThread;

    private FusedLocationProvider() {

    }

    @Override
    public boolean isAvailable() {
        // Reports false until updateLocationSettings has received a non-null settings state.
        LocationSettings states = this.locationSettingsStates;
        return states != null && states.locationEnabled.get();
    }

    @Override
    public TimeFixedLocation getSnapshot() {
        // Blocks for up to 2 seconds; without location permission, or on a timeout, the previous
        // value is returned, and that value may be null.
        updateLastLocation2();
        String message = "getLocation() returned: " + lastLocation;
        return lastLocation;
    }

    @Override
    public void addListener(final ResultListener listener) {
        String message = "addListener() called with: listener = [" + listener + "]";
        // The contains check keeps each listener in the list at most once, so repeated adds do not
        // produce duplicate callbacks.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        updateLastLocation2();

        // A recent enough location is delivered to the listeners right away.
        TimeFixedLocation location = lastLocation;
        String locationMessage = "isRecentLocation() called with: location = [" + location + "]";
        if (app.util2.AppContext.isRecentLocation(location,
                ((AppSettings) appSettings).getLocationMaxAgeMs())) {
            // Notifies every registered listener, not only the new one, so earlier listeners
            // receive the same location again.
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
            // This request is used only to query the settings client; the update request itself is
            // built by createLocationRequest below.
            request.setPriority(LocationRequest.PRIORITY_NO_POWER);
            ArrayList<LocationRequest> requests = new ArrayList<>();
            requests.add(request);
            Task<LocationSettingsResponse> settingsTask = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder()
                    .addAllLocationRequests(requests).setAlwaysShow(false).setNeedBle(false).build());

            try {
                // On failure or timeout the exception is swallowed and locationSettingsStates
                // keeps its previous value, so an earlier enabled state can still let updates
                // start.
                LocationSettingsResponse settingsResponse = Tasks.await(settingsTask, 2L, TimeUnit.SECONDS);
                updateLocationSettings(settingsResponse.getLocationSettingsStates());
            } catch (ExecutionException | InterruptedException | TimeoutException ignored) {
            }

            try { // A missing settings state or looper skips the location updates.
                if (locationSettingsStates.locationEnabled.get() && permissionChecker.hasLocation()) {
                    final LocationRequest request2;
                    // Example: fine permission with GPS usable gives high accuracy, while
                    // coarse-only permission, or GPS present but unusable, falls back to balanced
                    // power.
                    if (permissionChecker.hasFineLocation() && locationSettingsStates.gpsUsable.get()) {
                        request2 = createLocationRequest(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    } else {
                        request2 = createLocationRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    }
                    LocationCallback callback = locationCallback;
                    Looper looper1 = handlerThread.getLooper();
                    String requestMessage = "requestLocationUpdate() called: " + request2;
                    // Callbacks arrive on the handler thread's looper, so locationCallback runs
                    // off the calling thread.
                    fusedLocationClient.requestLocationUpdates(request2, callback, looper1);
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
        // last listener goes. A later addListener therefore starts a new thread.
        if (listeners.isEmpty()) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
            // Written through IpPreferences, whose loadLocation is what AbstractLocationProvider
            // reads back at construction.
            locationCache.saveLocation(lastLocation);
        }
    }

    /**
     * Create a LocationRequest using the location request settings from the
     * config, falling back to defaults for missing values.
     */
    public final LocationRequest createLocationRequest(int priority) {
        LocationRequest request = new LocationRequest();

        JSONObject json = ((AppSettings) appSettings).backgroundConfig.json;
        long interval = 2000L;
        try {
            // Missing or unreadable keys keep their defaults; for example, a config with only
            // location_num_updates set to 0 gives interval 2000, fastest 300, expiration 10000 and
            // no setNumUpdates call.
            interval = json.getLong("location_update_interval_ms");
        } catch (Exception ignored) {
        }
        request.setInterval(interval);

        json = ((AppSettings) appSettings).backgroundConfig.json;
        long fastestInterval = 300L;
        try {
            fastestInterval = json.getLong("location_update_fastest_interval_ms");
        } catch (Exception ignored) {
        }
        request.setFastestInterval(fastestInterval);

        json = ((AppSettings) appSettings).backgroundConfig.json;
        long expirationDuration = 10000L;
        try {
            expirationDuration = json.getLong("location_expiration_duration_ms");
        } catch (Exception ignored) {
        }
        if (expirationDuration > 0L) {
            request.setExpirationDuration(expirationDuration);
        }

        json = ((AppSettings) appSettings).backgroundConfig.json;
        int numUpdates = 2;
        try {
            numUpdates = json.getInt("location_num_updates");
        } catch (Exception ignored) {
        }
        if (numUpdates > 0) request.setNumUpdates(numUpdates);
        request.setPriority(priority);

        return request;
    }


    public void notifyListeners() {
        // Iterates a copy-on-write snapshot, so a listener removing itself inside onResult does
        // not break the loop.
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

        // Without location permission the method returns before touching the client, and
        // lastLocation stays as it was.
        if (!permissionChecker.hasLocation()) return;
        Task<Location> task = fusedLocationClient.getLastLocation();
        Location location = null;
        try {
            // await throws on failure, on interruption or after a 2-second timeout; all three are
            // swallowed, which leaves location null.
            Tasks.await(task, 2L, TimeUnit.SECONDS);

            location = task.getResult();
            String message = "updateLastLocation() task returned: " + location;

        } catch (ExecutionException | InterruptedException | TimeoutException ignored) {
        }       // Do nothing if the Task fails, just return

        if (location != null) {
            lastLocation = new TimeFixedLocation(location);
        }
    }

    public final void updateLocationSettings(LocationSettingsStates newLocationSettingsStates) {
        // A null state, as after a failed settings check, leaves the current values untouched.
        if (newLocationSettingsStates != null) {
            if (locationSettingsStates == null) {
                locationSettingsStates = new LocationSettings();
            }

            locationSettingsStates.gpsUsable.set(newLocationSettingsStates.isGpsUsable());
            locationSettingsStates.networkUsable.set(newLocationSettingsStates.isNetworkLocationUsable());
            // Enabled means GPS or network location is present, not that it is usable. For
            // example, GPS present but unusable with network present gives enabled true and
            // gpsUsable false, which makes addListener choose balanced accuracy.
            locationSettingsStates.locationEnabled.set(
                    newLocationSettingsStates.isGpsPresent() || newLocationSettingsStates.isNetworkLocationPresent());
            String message = "updateLocationSettings() New locationSettingsStates = [" + locationSettingsStates + "]";
        }
    }

}

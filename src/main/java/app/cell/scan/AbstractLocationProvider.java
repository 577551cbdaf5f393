/*
 * Builds Play Services location requests from the client's background JSON config and hands the
 * cached last location to registered listeners. The constructor seeds lastLocation from the stored
 * preferences and creates an empty listener list, so notifyListeners can run before any fix
 * arrives and then delivers that stored value. createLocationRequest reads four optional keys, and
 * each falls back to a default when it is missing or unreadable.
 */
package app.cell.scan;

import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.config2.AppSettings;
import app.config2.AppSettings;
import app.telemetry.storage.IpPreferences;

/**
 * Base location provider that notifies its registered listeners of the last location.
 */
public abstract class AbstractLocationProvider implements StatusSource {

    public StateStore stateStore;
    public IpPreferences config;
    public AppSettings client;

    public TimeFixedLocation lastLocation;
    /**
     * Copy-on-write, so notifyListeners iterates over a snapshot and a listener added or removed
     * during onResult does not disturb the loop.
     */
    public CopyOnWriteArrayList<ResultListener> listeners;

    public HandlerThread handlerThread;
    public long updateTime;

    /**
     * Create a provider for the client config and the stored location preferences.
     */
    public AbstractLocationProvider(AppSettings client, IpPreferences config) {
        this.client = client;
        this.config = config;

        stateStore = new StateStore();
        listeners = new CopyOnWriteArrayList<>();
        // Holds whatever loadLocation returns, and listeners notified before a new fix receive
        // this value.
        lastLocation = this.config.loadLocation();
    }

    /**
     * Create a LocationRequest using the location request settings from the
     * config, falling back to defaults for missing values.
     */
    public final LocationRequest createLocationRequest(int priority) {
        LocationRequest request = new LocationRequest();

        JSONObject json = ((AppSettings) client).backgroundConfig.json;
        long interval = 2000L;
        // getLong throws on a missing key or a non-numeric value, and a null json throws too; the
        // catch keeps the default, so an empty config yields interval 2000, fastest 300,
        // expiration 10000 and 2 updates.
        try {
            interval = json.getLong("location_update_interval_ms");
        } catch (Exception ignored) {
        }
        request.setInterval(interval);

        json = ((AppSettings) client).backgroundConfig.json;
        long fastestInterval = 300L;
        try {
            fastestInterval = json.getLong("location_update_fastest_interval_ms");
        } catch (Exception ignored) {
        }
        request.setFastestInterval(fastestInterval);

        json = ((AppSettings) client).backgroundConfig.json;
        long expirationDuration = 10000L;
        try {
            expirationDuration = json.getLong("location_expiration_duration_ms");
        } catch (Exception ignored) {
        }
        // A configured value of 0 or less skips the setter and leaves the request's own default
        // expiration in place.
        if (expirationDuration > 0L) {
            request.setExpirationDuration(expirationDuration);
        }

        json = ((AppSettings) client).backgroundConfig.json;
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
        Thread thread = Thread.currentThread();
        long id = thread.getId();
        Looper looper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();

        for (ResultListener listener : listeners) {
            listener.onResult(lastLocation);
        }
    }
}

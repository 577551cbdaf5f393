/*
 * Wraps the Play services fused location API behind listener registration. addListener either
 * answers from a recent cached location or makes sure a GoogleApiClient exists and is connecting.
 * onConnected records whether system location is on and starts a settings check; its
 * LocationResultListener requests updates, which come back through onLocationChanged and
 * onLocationUpdate2 to the listeners. Removing the last listener schedules teardown of the client
 * and its callback thread after a delay, and a new addListener cancels that teardown. Listener
 * changes and teardown synchronize on the provider instance.
 */
package app.cell.scan;

import android.provider.Settings;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import app.config2.AppSettings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsApi;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cache.ClientProvider;
import app.config2.AppConfig;
import app.permission.PermissionHelper;
import app.telemetry.storage.IpPreferences;

public class NoopLocationProvider extends AbstractLocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public Context context;
    /**
     * A single builder shared by every createClient call; each call adds this provider's
     * callbacks, the location API and the handler to it.
     */
    public GoogleApiClient.Builder clientBuilder;
    public GoogleApiClient apiClient;
    public FusedLocationProviderApi locationApi;
    public SettingsApi settingsApi;
    public ContextHolder contextHolder;
    /**
     * Decides whether a client is built at all and whether fine-accuracy priorities are requested.
     */
    public PermissionHelper permissionChecker;

    @Override
    public synchronized void addListener(ResultListener listener) {
        String message = "addListener() called with: listener = [" + listener + "]";
        // Clearing the flag and removing the pending teardown keeps the client alive when a
        // listener arrives within the delay.
        this.removeScheduled.set(false);
        HandlerThread thread = this.handlerThread;
        if (thread != null && thread.getLooper() != null) {
            new Handler(this.handlerThread.getLooper()).removeCallbacks(this.removeClientRunnable);
        }
        // A listener already in the list is not added twice.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

        // A location younger than getLocationMaxAgeMs is sent to listeners at once, and no client
        // work is done.
        if (app.util2.AppContext.isRecentLocation(this.lastLocation, ((AppSettings) this.client).getLocationMaxAgeMs())) {
            notifyListeners();
        } else if (this.apiClient != null || (this.apiClient = createClient()) != null) {
            GoogleApiClient client = this.apiClient;
            if (client.isConnected()) {
                requestLocationUpdates();
            } else if (!client.isConnecting()) {
                client.connect();
            }
        }
    }

    /**
     * True while a teardown is posted, so repeated removals while the list is empty post only one
     * runnable.
     */
    public AtomicBoolean removeScheduled = new AtomicBoolean(false);

    @Override
    public synchronized void removeListener2(ResultListener listener) {
        String message = "removeListener() called with: listener = [" + listener + "]";
        this.listeners.remove(listener);
        // Teardown is scheduled only when the list is empty. Removing a listener that was never
        // added, while the list is empty, also schedules it.
        if (this.listeners.isEmpty()) {
            boolean alreadyScheduled = removeScheduled.getAndSet(true);
            HandlerThread thread = this.handlerThread;
            if (thread != null && thread.getLooper() != null && !alreadyScheduled) {
                // Disconnects the client unless a listener is added again within 5 seconds.
                new Handler(this.handlerThread.getLooper()).postDelayed(this.removeClientRunnable, 5000L);
            }
        }
    }

    public Runnable removeClientRunnable = new Runnable() {
        @Override
        public void run() {
            // Holds the provider lock so teardown cannot interleave with addListener or
            // removeListener2.
            synchronized (NoopLocationProvider.this) {
                NoopLocationProvider.this.removeScheduled.set(false);
                // A listener added during the delay leaves the client and the thread running.
                if (NoopLocationProvider.this.listeners.isEmpty()) {
                    GoogleApiClient client = NoopLocationProvider.this.apiClient;
                    // Updates are removed before disconnecting, because the removal call goes
                    // through the client.
                    if (client != null && (client.isConnected() || NoopLocationProvider.this.apiClient.isConnecting())) {
                        GoogleApiClient activeClient = NoopLocationProvider.this.apiClient;
                        NoopLocationProvider.this.locationApi.removeLocationUpdates(activeClient, NoopLocationProvider.this);
                        NoopLocationProvider.this.apiClient.disconnect();
                    }
                    // The thread is quit and cleared, and the client dropped, so that createClient
                    // starts a new thread and client next time.
                    if (NoopLocationProvider.this.handlerThread != null) {
                        NoopLocationProvider.this.handlerThread.quit();
                        NoopLocationProvider.this.handlerThread = null;
                        NoopLocationProvider.this.apiClient = null;
                    }
                }
            }
        }
    };

    /**
     * Dependencies are stored before createClient runs, since it reads context, permissionChecker
     * and clientBuilder. If a client is built, it is connected at once, so constructing the
     * provider starts location work whenever permission is held.
     */
    public NoopLocationProvider(Context context, IpPreferences preferences, AppSettings config, GoogleApiClient.Builder clientBuilder, ContextHolder contextHolder, PermissionHelper permissionChecker, FusedLocationProviderApi locationApi, SettingsApi settingsApi) {
        super(config, preferences);
        this.context = context;
        this.clientBuilder = clientBuilder;
        this.contextHolder = contextHolder;
        this.permissionChecker = permissionChecker;
        this.locationApi = locationApi;
        this.settingsApi = settingsApi;
        this.apiClient = createClient();

        if (this.apiClient != null) {
            if (this.apiClient.isConnected()) {
                requestLocationUpdates();
            } else if (!this.apiClient.isConnecting()) {
                this.apiClient.connect();
            }
        }
    }

    public GoogleApiClient createClient() {
        // Returns null without a context or location permission. Otherwise it reuses or starts the
        // LocationCallback thread, cancels any pending teardown, and builds a client with this
        // provider as its connection and failure listener.
        if (this.context == null) {
            return null;
        }
        if (!this.permissionChecker.hasLocation()) {
            return null;
        }
        // The thread is started only when it is absent; the teardown runnable quits it and sets it
        // back to null.
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread("LocationCallback");
            this.handlerThread.start();
        }
        Handler callbackHandler = new Handler(this.handlerThread.getLooper());
        this.removeScheduled.set(false);
        callbackHandler.removeCallbacks(this.removeClientRunnable);
        GoogleApiClient.Builder builder = this.clientBuilder;
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        // Callbacks of the client are delivered on the handler thread.
        Handler looperHandler = new Handler(this.handlerThread.getLooper());
        builder.setHandler(looperHandler);

        return builder.build();
    }

    /**
     * Uses apiClient without a null check, so it must be called only after a client exists.
     */
    public void requestLocationUpdates() {
        // Without location permission, no settings check runs and no updates are requested.
        if (!this.permissionChecker.hasLocation()) {
            return;
        }
        GoogleApiClient client = this.apiClient;

        // The settings check covers priorities 102, 104 and 105, plus 100 only with fine
        // permission. The request is built without the always-show option and without a BLE
        // requirement.
        ArrayList<LocationRequest> priorities = new ArrayList<>();
        priorities.add(createLocationRequest(102));

        priorities.add(createLocationRequest(104));

        priorities.add(createLocationRequest(105));
        if (this.permissionChecker.hasFineLocation()) {
            priorities.add(createLocationRequest(100));
        }
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addAllLocationRequests(priorities).setAlwaysShow(false).setNeedBle(false).build();

        // The result goes to a new LocationResultListener, which records the settings state and
        // then serves a cached fix or requests updates.
        this.settingsApi.checkLocationSettings(client, settingsRequest).setResultCallback(new LocationResultListener(this));

        Thread.currentThread().getName();
        Looper.myLooper();
        Looper.getMainLooper();
    }

    public static final class NoopLocationProviderHolder {
        /**
         * The JVM builds the instance when this holder class is first used, wiring it to the app
         * context, the app config, the permission registry and the Play services location APIs.
         */
        public static final NoopLocationProvider INSTANCE = new NoopLocationProvider(app.util2.AppContext.appContext,
                IpPreferences.AppContextProvider.INSTANCE,
                AppConfig.getInstance().config, new GoogleApiClient.Builder(app.util2.AppContext.appContext),
                new ContextHolder(app.util2.AppContext.appContext), PermissionHelper.PermissionRegistry.INSTANCE,
                LocationServices.FusedLocationApi, LocationServices.SettingsApi);
    }

    @Override
    public boolean isAvailable() {
        // Reports the system location setting as last read in onConnected, not whether a fix
        // exists.
        return this.stateStore.locationEnabled.get();
    }

    @Override
    public TimeFixedLocation getSnapshot() {
        // Returns the cached location without an age check, so it can be null or old.
        String message = "getLocation() returned: " + this.lastLocation;
        return this.lastLocation;
    }

    public void onLocationUpdate2(TimeFixedLocation location) {
        // Called from onLocationChanged and from LocationResultListener. It stores the location
        // and notifies listeners every time, but saves to config at most once per 10 seconds.
        // Example: with updateTime 1000, a fix at 8000 is not saved, while one at 12000 is saved
        // and moves updateTime to 12000.
        new StringBuilder().append("onLocationUpdate() called with: location = [").append(location).append("] From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]").toString();
        this.lastLocation = location;
        if (location != null && System.currentTimeMillis() > this.updateTime + 10000L) {
            this.updateTime = System.currentTimeMillis();
            String message = "saveLocationToPreferences() Location " + this.lastLocation + " saved at: " + this.updateTime;
            this.config.saveLocation(this.lastLocation);
        }
        notifyListeners();
    }

    @Override
    public void onLocationChanged(Location location) {
        new StringBuilder().append("onLocationChanged() called with: location = [").append(location).append("] From thread: ").append(Thread.currentThread().getId()).append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]").toString();
        // Null fixes from the fused API are dropped before they reach the cache.
        if (location == null) {
            return;
        }
        onLocationUpdate2(new TimeFixedLocation(location));
    }

    @Override
    public void onConnected(Bundle bundle) {
        String message = "onConnected() called with: bundle = [" + bundle + "]";
        // On SDK 19 and later, a nonzero location_mode means location is on, since 0 is the off
        // mode. Earlier releases treat a non-empty location_providers_allowed list as on. Without
        // a context the flag is set to false. After the flag is recorded, a settings check and an
        // update request follow.
        ContextHolder contextHolder = this.contextHolder;
        boolean gpsEnabled = false;
        if (contextHolder.context != null) {
            ClientProvider.getInstance();
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    if (Settings.Secure.getInt(contextHolder.context.getContentResolver(), "location_mode") != 0) {
                        gpsEnabled = true;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    // An unreadable setting leaves location reported as disabled.
                }
            } else {
                try {
                    gpsEnabled = !TextUtils.isEmpty(Settings.Secure.getString(contextHolder.context.getContentResolver(), "location_providers_allowed"));
                } catch (Exception e) {
                    // An unreadable setting leaves location reported as disabled.
                }
            }
        }
        this.stateStore.locationEnabled.set(gpsEnabled);
        requestLocationUpdates();
    }

    /**
     * A suspended connection changes no state. apiClient stays assigned.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure changes no state and apiClient stays assigned, so a later addListener without
        // a recent fix calls connect on it again.
        String message = "onConnectionFailed() called with: connectionResult = [" + connectionResult + "]";
    }
}

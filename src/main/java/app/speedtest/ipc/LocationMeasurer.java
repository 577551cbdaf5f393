/*
 * Holds the shared scanner tasks, the UI listeners and the last composite result, and performs a
 * location setup. startLocationSetup proceeds only while the started flag is true, and it clears
 * that flag. On a fresh background thread it picks the fused or no-op location provider from
 * configuration. It initialises the fused provider's shared state on first use, then unregisters
 * this object from the chosen provider. ResultNotifier reads SCANNERS and listeners and writes
 * lastResult.
 */
package app.speedtest.ipc;

import android.content.Context;

import app.cell.scan.CellLocationTask;
import app.cell.scan.DownloadTask;
import app.cell.scan.FusedLocationProvider;
import app.cell.scan.LocationSettings;
import app.cell.scan.LocationUpdater;
import app.cell.scan.NoopLocationProvider;
import app.cell.scan.ResultListener;
import app.cell.scan.ServiceStateProbe;
import app.cell.scan.SignalStrengthProbe;
import app.cell.scan.StatusSource;
import app.cell.scan.TimeFixedLocation;
import app.cell.scan.TimeScanTask;
import app.cell.scan.WifiConnectivityProbe;
import app.cell.scan.WifiTask;
import app.config2.AppConfig;
import app.config2.AppSettings;
import app.measurement.CompositeResult;
import d.c.a.n.task.ResultTask;
import app.permission.PermissionHelper;
import app.ui.update.fields.UiUpdateListener;
import app.telemetry.storage.IpPreferences;
import com.google.android.gms.location.LocationServices;
import app.util2.AppContext;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationMeasurer implements ResultListener {
    /**
     * One static array shared by all instances. ResultNotifier refreshes and reads these tasks in
     * this order, so a later task's result replaces an earlier one of the same class.
     */
    public static final ResultTask[] SCANNERS = new ResultTask[]
            {
                    new TimeScanTask(),
                    new SignalStrengthProbe(),
                    new CellLocationTask(),
                    new WifiTask(),
                    new WifiConnectivityProbe(),
                    new ServiceStateProbe(),
                    new DownloadTask()
            };

    public final AtomicBoolean started = new AtomicBoolean(false);
    public ScheduledExecutorService executor;
    /**
     * Copy-on-write set: listeners can be added or removed while ResultNotifier iterates, and the
     * same listener is held only once.
     */
    public final Set<UiUpdateListener> listeners = new CopyOnWriteArraySet<UiUpdateListener>();
    /**
     * Written by ResultNotifier after each refresh pass.
     */
    public CompositeResult lastResult;

    public void startLocationSetup() {
        // getAndSet(false) lets one caller through each time the flag is true. Concurrent callers
        // see false and do nothing.
        if (started.getAndSet(false)) {
            Executors.newSingleThreadExecutor().submit(
                    new Runnable() {
                        public void run() {
                            StatusSource locationProvider;

                            AppSettings settings = AppConfig.getInstance().config;
                            // The flag defaults to false, so when it is not configured the no-op
                            // provider is chosen.
                            if (settings.backgroundConfig.getBooleanOr("fused_location_provider_enabled", false)) {
                                Context context = AppContext.appContext;
                                IpPreferences ipPreferences = IpPreferences.AppContextProvider.INSTANCE;
                                PermissionHelper permissionHelper = PermissionHelper.PermissionRegistry.INSTANCE;
                                FusedLocationProvider fusedProvider = FusedLocationProvider.Holder.INSTANCE;
                                locationProvider = fusedProvider;
                                // Set up the shared provider only once.
                                if (fusedProvider.fusedLocationClient == null) {
                                    // A non-null client marks the singleton provider as set up, so
                                    // later runs reuse it without reassigning any field.
                                    fusedProvider.permissionChecker = permissionHelper;
                                    fusedProvider.locationSettingsStates = new LocationSettings();
                                    fusedProvider.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                                    fusedProvider.settingsClient = LocationServices.getSettingsClient(context);
                                    fusedProvider.locationCache = ipPreferences;
                                    fusedProvider.appSettings = settings;
                                    fusedProvider.lastLocation = ipPreferences.loadLocation();
                                    fusedProvider.locationCallback = new LocationUpdater(fusedProvider);
                                    // Called last, after the client, the settings client, the
                                    // cache and the saved location have been assigned.
                                    fusedProvider.updateLastLocation2();
                                }
                            } else {
                                locationProvider = NoopLocationProvider.NoopLocationProviderHolder.INSTANCE;
                            }
                            // Runs for either provider, after any initialisation has finished.
                            locationProvider.removeListener2(LocationMeasurer.this);
                        }
                    });
            // Stops the scheduled executor field at once on the calling thread. This is
            // independent of the setup task, which runs on its own single-thread executor.
            executor.shutdownNow();
        }
    }

    @Override
    public void onResult(TimeFixedLocation location) {
        String message = "onLocationChanged() called with: location = [" + location + "]";
    }
}

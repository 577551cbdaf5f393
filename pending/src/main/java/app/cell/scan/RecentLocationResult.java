package app.cell.scan;

import android.content.ContentValues;
import android.content.Context;

import common.location.LocationClients;
import common.location.LocationSettingsClient;
import app.util2.AppContext;
import app.config2.AppConfig;
import app.config2.AppSettings;
import app.permission.PermissionHelper;
import app.telemetry.storage.IpPreferences;
import app.config2.AppSettings;
import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

/**
 * Computes the location state each time it is read, using the provider's latest snapshot, rather
 * than storing it.
 */
public class RecentLocationResult implements MeasurementResult {

    public AppSettings settings;



    public RecentLocationResult() {
        this.settings = AppConfig.getInstance().settings;

    }


    @Override
    public ContentValues toContentValues(ContentValues result) {
        return result;
    }

    /**
     * Uses the same provider choice and first-use setup as LocationCheckInstruction, so it can run
     * before any instruction has done so.
     */
    @Override
    public FetchStatus getFetchStatus() {
        AppSettings appSettings = AppConfig.getInstance().settings;
        StatusSource locationProvider;
        if (appSettings.preferences.getBoolean("fused_location_provider_enabled", false)) {
            Context context = AppContext.appContext;
            IpPreferences ipPreferences = IpPreferences.Holder.INSTANCE;
            PermissionHelper permissionHelper = PermissionHelper.PermissionRegistry.INSTANCE;
            FusedLocationProvider fusedProvider = FusedLocationProvider.Holder.INSTANCE;
            locationProvider = fusedProvider;
            // first use: wire up the fused provider before reading from it
            if (fusedProvider.locationClient == null) {
                fusedProvider.permissionHelper = permissionHelper;
                fusedProvider.locationState = new LocationState();
                fusedProvider.locationClient = LocationClients.getFusedClient(context);
                fusedProvider.settingsClient = new LocationSettingsClient(context);
                fusedProvider.ipPreferences = ipPreferences;
                fusedProvider.settings = appSettings;
                fusedProvider.config = ipPreferences.getConfig();
                fusedProvider.callback = new FusedLocationCallback(fusedProvider);
                fusedProvider.initialize();
            }
        } else {
            locationProvider = PlatformLocationProvider.Holder.INSTANCE;
        }
        // The snapshot is passed straight to isRecent, which decides how a missing location is
        // judged.
        TimeFixedLocation lastLocation = locationProvider.getSnapshot();
        String message = "getCorrespondingEvent() last known location: " + lastLocation;
        // The threshold is read from the settings captured in the constructor, not from the
        // appSettings just fetched.
        boolean recent = AppContext.isRecentLocation(lastLocation, ((AppSettings) settings).getRecentThreshold());

        if (recent) {

            return FetchStatus.HAS_RECENT_LOCATION;
        } else {

            return FetchStatus.LACKS_RECENT_LOCATION;
        }
    }
}

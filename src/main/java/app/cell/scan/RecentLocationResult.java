/*
 * Decides, at the moment its fetch status is requested, whether the active location provider holds
 * a recent fix. It chooses the fused or no-op provider by the same background setting as
 * LocationCheckInstruction, and wires up the shared fused provider on first use. It then checks
 * the provider's snapshot against the configured maximum age. It writes nothing to content values.
 */
package app.cell.scan;

import android.content.ContentValues;
import android.content.Context;

import com.google.android.gms.location.LocationServices;
import app.util2.AppContext;
import app.config2.AppConfig;
import app.config2.AppSettings;
import app.permission.PermissionHelper;
import app.telemetry.storage.IpPreferences;
import app.config2.AppSettings;
import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

public class RecentLocationResult implements MeasurementResult {

    /**
     * Captured at construction and used only for the maximum location age.
     */
    public AppSettings settings;



    public RecentLocationResult() {
        this.settings = AppConfig.getInstance().config;

    }


    @Override
    public ContentValues toContentValues(ContentValues result) {
        return result;
    }

    @Override
    public FetchStatus getFetchStatus() {
        // Read again on each call, so a change to the provider setting takes effect at the next
        // status request.
        AppSettings appSettings = AppConfig.getInstance().config;
        StatusSource locationProvider;
        if (appSettings.backgroundConfig.getBooleanOr("fused_location_provider_enabled", false)) {
            Context context = AppContext.appContext;
            IpPreferences ipPreferences = IpPreferences.AppContextProvider.INSTANCE;
            PermissionHelper permissionHelper = PermissionHelper.PermissionRegistry.INSTANCE;
            FusedLocationProvider fusedProvider = FusedLocationProvider.Holder.INSTANCE;
            locationProvider = fusedProvider;
            // first use: wire up the fused provider before reading from it
            if (fusedProvider.fusedLocationClient == null) {
                fusedProvider.permissionChecker = permissionHelper;
                fusedProvider.locationSettingsStates = new LocationSettings();
                fusedProvider.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                fusedProvider.settingsClient = LocationServices.getSettingsClient(context);
                fusedProvider.locationCache = ipPreferences;
                fusedProvider.appSettings = appSettings;
                // Seeds the shared provider with the location loaded from preferences, so a
                // snapshot exists before any new fix arrives.
                fusedProvider.lastLocation = ipPreferences.loadLocation();
                fusedProvider.locationCallback = new LocationUpdater(fusedProvider);
                fusedProvider.updateLastLocation2();
            }
        } else {
            locationProvider = NoopLocationProvider.NoopLocationProviderHolder.INSTANCE;
        }
        // The status is judged from whatever the provider holds now. Nothing here waits for a new
        // fix.
        TimeFixedLocation lastLocation = locationProvider.getSnapshot();
        String message = "getCorrespondingEvent() last known location: " + lastLocation;
        boolean recent = AppContext.isRecentLocation(lastLocation, ((AppSettings) settings).getLocationMaxAgeMs());

        // Only two outcomes are possible, and EMPTY is never returned.
        if (recent) {

            return FetchStatus.HAS_RECENT_LOCATION;
        } else {

            return FetchStatus.LACKS_RECENT_LOCATION;
        }
    }
}

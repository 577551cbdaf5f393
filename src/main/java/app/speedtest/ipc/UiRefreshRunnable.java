/*
 * Picks a location source for a LocationMeasurer and subscribes the measurer as its listener. The
 * setting fused_location_provider_enabled, read with false as its fallback, chooses between two
 * sources. One is the shared FusedLocationProvider, wired on first use with the Google Play
 * services location clients, the permission helper and the stored IP preferences; the other is a
 * no-op provider.
 */
package app.speedtest.ipc;

import android.content.Context;

import app.cell.scan.FusedLocationProvider;
import app.cell.scan.LocationSettings;
import app.cell.scan.LocationUpdater;
import app.cell.scan.NoopLocationProvider;
import app.cell.scan.StatusSource;
import app.config2.AppConfig;
import app.config2.AppSettings;
import app.permission.PermissionHelper;
import app.telemetry.storage.IpPreferences;

public class UiRefreshRunnable implements Runnable{

	public final LocationMeasurer owner;

	public UiRefreshRunnable(LocationMeasurer l)
	{
		owner = l;
	}

	/**
	 * When submitted by UiUpdateInterfaceStub, this runs on its own single-thread executor rather
	 * than the Binder thread.
	 */
	public void run() {

		AppSettings settings = AppConfig.getInstance().config;
		StatusSource location;

		boolean fused = settings.backgroundConfig.getBooleanOr("fused_location_provider_enabled", false);

		if(fused) {
			Context ctx = app.util2.AppContext.appContext;
			IpPreferences preferences = IpPreferences.AppContextProvider.INSTANCE;
			PermissionHelper permHelper = PermissionHelper.PermissionRegistry.INSTANCE;
			FusedLocationProvider provider = FusedLocationProvider.Holder.INSTANCE;

			location = provider;

			// the provider is set up only once
			if (provider.settingsClient == null) {
				provider.permissionChecker = permHelper;
				provider.locationSettingsStates = new LocationSettings();
				provider.settingsClient = com.google.android.gms.location.LocationServices.getSettingsClient(ctx);
				provider.fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(ctx);
				provider.locationCache = preferences;
				provider.appSettings = settings;
				// The last stored location is loaded before updateLastLocation2, which is called
				// only after all the provider fields above are assigned.
				provider.lastLocation = preferences.loadLocation();
				provider.locationCallback = new LocationUpdater(provider);
				provider.updateLastLocation2();
			}
		}
		else
		{
			location = NoopLocationProvider.NoopLocationProviderHolder.INSTANCE;
		}


		// Runs for whichever provider was chosen, so the owner is subscribed in both branches.
		location.addListener(owner);
	}
}

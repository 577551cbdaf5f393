/*
 * Handles the answer to a location settings check for its owning provider. It records whether the
 * settings are satisfied. It then either serves a recent last known location at once or starts
 * location updates, choosing the priority from the permission level and that result. Updates are
 * delivered to the provider itself, acting as its LocationListener.
 */
package app.cell.scan;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;

import app.config2.AppSettings;

public class LocationResultListener implements ResultCallback<LocationSettingsResult> {
    /**
     * The provider whose state store, client and location APIs this listener uses; it is set once
     * at construction.
     */
    public final NoopLocationProvider owner;

    public LocationResultListener(NoopLocationProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        LocationSettingsResult locationSettingsResult = result;
        if (locationSettingsResult != null) {
            try {
                LocationSettingsStates locationSettingsStates = locationSettingsResult.getLocationSettingsStates();
                if (locationSettingsStates != null) {
                    Status status = locationSettingsResult.getStatus();
                    if (status != null) {
                        try {
                            String message = "Status: {message: " + status.getStatusMessage() + ", statusCode: " + status.getStatusCode() + "}";
                        } catch (Exception exception) {
                        }
                    }

                    if (!locationSettingsStates.isGpsPresent()) {
                        boolean gpsEnabled = locationSettingsStates.isNetworkLocationPresent();
                    }
                    if (!locationSettingsStates.isGpsUsable()) {
                        boolean wifiEnabled = locationSettingsStates.isNetworkLocationUsable();
                    }
                }
            } catch (Exception exception) {
            }
        }
        Thread.currentThread().getId();
        // settingsSatisfied is written for every result here and read further down to choose the
        // update priority.
        Status status1 = locationSettingsResult.getStatus();
        // A status code of 0 means the location settings are satisfied.
        if (status1.getStatusCode() != 0) {
            this.owner.stateStore.settingsSatisfied.set(false);
        } else {
            this.owner.stateStore.settingsSatisfied.set(true);
        }

        NoopLocationProvider provider = this.owner;
        if (provider.permissionChecker.hasLocation()) {
            GoogleApiClient client = provider.apiClient;
            Location tmp = provider.locationApi.getLastLocation(client);
            String recentMessage = "getRecentLocation() called with: lastLocation = [" + tmp + "]";
            TimeFixedLocation lastLocation;
            // The last known location is kept only when it is within getLocationMaxAgeMs. A null
            // or older fix falls through to a new update request.
            if (tmp == null || !app.util2.AppContext.isRecentLocation(lastLocation = new TimeFixedLocation(tmp), ((AppSettings) provider.client).getLocationMaxAgeMs())) {
                lastLocation = null;
            }

            if (lastLocation != null) {
                // A recent fix is stored and passed to listeners without requesting any updates.
                provider.onLocationUpdate2(lastLocation);
                return;
            }

            Thread.currentThread().getId();
            // Permission is checked again here. A client that is null or not connected stops the
            // flow with no request.
            if (provider.permissionChecker.hasLocation()) {
                boolean isConnected = provider.apiClient == null ? false : provider.apiClient.isConnected();
                if (isConnected) {
                    boolean hasFineLocation = provider.permissionChecker.hasFineLocation();
                    boolean isLocationAvailable = provider.stateStore.settingsSatisfied.get();
                    LocationRequest locationRequest;
                    // Example: fine permission with settings not satisfied asks for priority 100.
                    // Fine permission with settings satisfied, or coarse permission only, asks for
                    // 102. These values match the LocationRequest high-accuracy and balanced
                    // priorities.
                    if (hasFineLocation && !isLocationAvailable) {
                        locationRequest = provider.createLocationRequest(100);
                    } else {
                        locationRequest = provider.createLocationRequest(102);
                    }

                    String requestMessage = "requestLocationUpdate() will perform with request: " + locationRequest;
                    GoogleApiClient requestClient = provider.apiClient;
                    // The provider is passed as the listener, so new fixes arrive in its
                    // onLocationChanged.
                    provider.locationApi.requestLocationUpdates(requestClient, locationRequest, provider);
                }
            }
        }
    }
}

package app.cell.scan;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import app.config2.AppSettings;

/**
 * Handles the result of the location settings request. It records whether settings are satisfied,
 * then uses a recent location or requests a new one.
 */
public class LocationResultListener implements d.b.a.c.d.l.h_2 {
    public final NoopLocationProvider owner;

    public LocationResultListener(NoopLocationProvider owner) {
        this.owner = owner;
    }

    @Override
    public void a(d.b.a.c.d.l.g_2 result) {
        d.b.a.c.h.g_2 locationSettingsResult = (d.b.a.c.h.g_2) result;
        // This block only builds diagnostic strings, and any exception inside it is ignored.
        if (locationSettingsResult != null) {
            try {
                d.b.a.c.h.h_2 locationSettingsStates = locationSettingsResult.c_4;
                if (locationSettingsStates != null) {
                    Status status = locationSettingsResult.b;
                    if (status != null) {
                        try {
                            String message = "Status: {message: " + status.d + ", statusCode: " + status.c_4 + "}";
                        } catch (Exception exception) {
                        }
                    }

                    if (!locationSettingsStates.e) {
                        boolean gpsEnabled = locationSettingsStates.f;
                    }
                    if (!locationSettingsStates.b) {
                        boolean wifiEnabled = locationSettingsStates.c_4;
                    }
                }
            } catch (Exception exception) {
            }
        }
        Thread.currentThread().getId();
        Status status1 = locationSettingsResult.b;
        // A status code of 0 means the location settings are satisfied.
        if (status1.c_4 != 0) {
            this.owner.stateStore.settingsSatisfied.set(false);
        } else {
            this.owner.stateStore.settingsSatisfied.set(true);
        }

        NoopLocationProvider provider = this.owner;
        if (provider.permissionChecker.hasLocation()) {
            d.b.a.c.d.l.c_2 client = provider.client2;
            Location tmp = provider.locationApi.a(client);
            String recentMessage = "getRecentLocation() called with: lastLocation = [" + tmp + "]";
            TimeFixedLocation lastLocation;
            // A location is used only when one is returned and Z accepts it under the configured
            // max age. Otherwise it is treated as absent.
            if (tmp == null || !app.util2.AppContext.isRecentLocation(lastLocation = new TimeFixedLocation(tmp), ((AppSettings) provider.client).getLocationMaxAgeMs())) {
                lastLocation = null;
            }

            // A usable recent location is delivered directly, and no update request is made.
            if (lastLocation != null) {
                provider.onLocationUpdate2(lastLocation);
                return;
            }

            Thread.currentThread().getId();
            if (provider.permissionChecker.hasLocation()) {
                // A null client counts as not ready, so no request is sent.
                boolean isConnected = provider.client2 == null ? false : provider.client2.j();
                if (isConnected) {
                    boolean hasFineLocation = provider.permissionChecker.hasFineLocation();
                    boolean isLocationAvailable = provider.stateStore.settingsSatisfied.get();
                    LocationRequest locationRequest;
                    // Priority 100 is chosen only when fine permission is held and settings are
                    // not satisfied. In every other case 102 is used.
                    if (hasFineLocation && !isLocationAvailable) {
                        locationRequest = provider.createLocationRequest(100);
                    } else {
                        locationRequest = provider.createLocationRequest(102);
                    }

                    String requestMessage = "requestLocationUpdate() will perform with request: " + locationRequest;
                    d.b.a.c.d.l.c_2 requestClient = provider.client2;
                    d.b.a.b.m0.e_2.n(Looper.myLooper(), "Calling thread must be a prepared Looper thread.");
                    requestClient.g(new d.b.a.c.g.e.k0(requestClient, locationRequest, provider));
                }
            }
        }
    }
}

package app.cell.scan;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Location callback of FusedLocationProvider: each fix from the fused provider becomes the
 * provider's last location and is passed on to its listeners.
 */
public class LocationUpdater extends LocationCallback {
    public final FusedLocationProvider provider;

    public LocationUpdater(FusedLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        Location location = result == null ? null : result.getLastLocation();
        // A result without a fix leaves the last location as it was.
        if (location != null) {
            provider.lastLocation = new TimeFixedLocation(location);
            provider.notifyListeners();
        }
    }
}

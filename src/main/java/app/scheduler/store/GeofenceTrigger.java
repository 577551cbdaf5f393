package app.scheduler.store;

import android.location.Location;

import app.config.model.DeviceLocation;
import app.geofence.GeofenceSettings;
import app.job.trigger.TriggerBinder;
import app.storage.JobController;

/**
 * Fires on location state changes, gated by distance from the last known location and the geofence
 * settings.
 */
public final class GeofenceTrigger extends TriggerBase implements JobController.StateListener {

    public TriggerBinder.TriggerListener callback;
    public final GeofenceSettings settings;

    public GeofenceTrigger(JobController jobController, GeofenceSettings geofenceSettings) {
        super(jobController);
        this.settings = geofenceSettings;
    }

    @Override
    public void onStateChanged(DeviceLocation deviceLocation) {
        // The stored state is read before comparing, so the distance is measured from the previous
        // location to the new one.
        DeviceLocation deviceState = scheduler.getState();
        // Without a known previous location there is nothing to measure from, so the trigger fires
        // unconditionally.
        if (deviceState.isLocated()) {
            GeofenceSettings settings = this.settings;
            if (settings != null) {
                float[] distance = new float[1];
                Location.distanceBetween(deviceState.latitude, deviceState.longitude, deviceLocation.latitude, deviceLocation.longitude, distance);
                // Moved at least the configured radius away from the last known location
                boolean z = true;
                // Example: with a radius of 100, a move of 99.5 does not fire, while 100 or more
                // can.
                if (distance[0] < settings.getConfig().radius) {
                    z = false;
                }
                boolean inside = this.settings.isInside(deviceLocation);
                // Both conditions must hold: far enough from the last location and inside the
                // configured fence.
                if (z && inside) {
                    dispatchTrigger();
                    return;
                }
                return;
            }
            // Reached only when settings is null, which throws a NullPointerException.
            throw null;
        }
        dispatchTrigger();
    }

    @Override
    public TriggerBinder.TriggerListener getCallback() {
        return this.callback;
    }

    @Override
    public void setCallback(TriggerBinder.TriggerListener triggerListener) {
        this.callback = triggerListener;
        // Unlike OneShotTrigger, this check-then-act runs without a lock.
        if (triggerListener == null) {
            if (scheduler.hasListener(this)) {
                scheduler.removeListener(this);
            }
        } else if (!scheduler.hasListener(this)) {
            scheduler.addListener(this);
        }
    }

}

package app.geofence;

import app.config.model.DeviceLocation;

/**
 * The fence that a GeofenceTrigger gates on: the members that the trigger reads. Nothing in the program
 * builds one yet.
 */
public interface GeofenceSettings {

    Config getConfig();

    boolean isInside(DeviceLocation location);

    final class Config {
        /** How far, in metres, a new location must lie from the last one. */
        public float radius;
    }
}

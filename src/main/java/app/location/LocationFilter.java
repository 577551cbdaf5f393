package app.location;

import app.config.model.DeviceLocation;

/**
 * Tells whether a location fix counts for the location triggers.
 */
public interface LocationFilter {
    boolean isValid(DeviceLocation location);
}

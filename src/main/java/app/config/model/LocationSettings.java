/*
 * Immutable set of three flags saying whether location is enabled, whether GPS is usable and
 * whether a network is present, with value-based equals, hashCode and toString. As in
 * LocationConfig, a mask constructor swaps chosen arguments, here for false, and the no-argument
 * form sets all three bits.
 */
package app.config.model;


public final class LocationSettings {
    public final boolean gpsUsable;
    public final boolean locationEnabled;
    public final boolean networkPresent;

    /**
     * The parameters come in a different order from the field declarations: locationEnabled, then
     * gpsUsable, then networkPresent. Callers must follow this order.
     */
    public LocationSettings(boolean locationEnabled, boolean gpsUsable, boolean networkPresent) {
        this.locationEnabled = locationEnabled;
        this.gpsUsable = gpsUsable;
        this.networkPresent = networkPresent;
    }

    // Each bit set in defaultsMask replaces the matching argument with false
    public LocationSettings(boolean locationEnabled, boolean gpsUsable, boolean networkPresent, int defaultsMask) {
        // Bit 1 clears locationEnabled, bit 2 clears gpsUsable and bit 4 clears networkPresent.
        // For example, mask 5 keeps only gpsUsable as passed.
        this((defaultsMask & 1) != 0 ? false : locationEnabled,
                (defaultsMask & 2) != 0 ? false : gpsUsable,
                (defaultsMask & 4) != 0 ? false : networkPresent);
    }

    public LocationSettings() {
        this(false, false, false, 7);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LocationSettings) {
                LocationSettings locationSettings = (LocationSettings) other;
                if (this.locationEnabled == locationSettings.locationEnabled && this.gpsUsable == locationSettings.gpsUsable && this.networkPresent == locationSettings.networkPresent) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each boolean counts as 1 or 0. All true gives (1*31+1)*31+1 = 993, and all false gives
        // 0.
        int result = (this.locationEnabled ? 1 : 0) * 31;
        result = (result + (this.gpsUsable ? 1 : 0)) * 31;
        return result + (this.networkPresent ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder newBuilder = new StringBuilder("LocationSettings(locationEnabled=");
        newBuilder.append(this.locationEnabled);
        newBuilder.append(", gpsUsable=");
        newBuilder.append(this.gpsUsable);
        newBuilder.append(", networkPresent=");
        newBuilder.append(this.networkPresent);
        newBuilder.append(")");
        return newBuilder.toString();
    }
}

/*
 * Immutable holder of location request settings: freshness age and distance, timeouts for getting
 * a new location, and the request's expiration, interval, update count and fastest interval. A
 * second constructor takes a bitmask that swaps chosen arguments for built-in defaults, and the
 * no-argument constructor calls it with every bit set. equals, hashCode and toString cover all
 * eight fields, so two instances with the same values behave alike as map keys.
 */
package app.config.model;


public final class LocationConfig {
    /**
     * Units follow the names: every field is in milliseconds except the distance, which is in
     * meters, and the update count.
     */
    public final long freshnessTimeInMillis;
    public final long distanceFreshnessInMeters;
    public final long newLocationTimeoutInMillis;
    public final long newLocationForegroundTimeoutInMillis;
    public final long locationRequestExpirationDurationMillis;
    public final long locationRequestUpdateIntervalMillis;
    public final int locationRequestNumberUpdates;
    public final long locationRequestUpdateFastestIntervalMillis;

    public LocationConfig(long freshnessTimeInMillis, long distanceFreshnessInMeters, long newLocationTimeoutInMillis,
            long newLocationForegroundTimeoutInMillis, long locationRequestExpirationDurationMillis,
            long locationRequestUpdateIntervalMillis, int locationRequestNumberUpdates,
            long locationRequestUpdateFastestIntervalMillis) {
        this.freshnessTimeInMillis = freshnessTimeInMillis;
        this.distanceFreshnessInMeters = distanceFreshnessInMeters;
        this.newLocationTimeoutInMillis = newLocationTimeoutInMillis;
        this.newLocationForegroundTimeoutInMillis = newLocationForegroundTimeoutInMillis;
        this.locationRequestExpirationDurationMillis = locationRequestExpirationDurationMillis;
        this.locationRequestUpdateIntervalMillis = locationRequestUpdateIntervalMillis;
        this.locationRequestNumberUpdates = locationRequestNumberUpdates;
        this.locationRequestUpdateFastestIntervalMillis = locationRequestUpdateFastestIntervalMillis;
    }

    // Each bit set in defaultsMask replaces the matching argument with its default value
    public LocationConfig(long freshnessTimeInMillis, long distanceFreshnessInMeters, long newLocationTimeoutInMillis,
            long newLocationForegroundTimeoutInMillis, long locationRequestExpirationDurationMillis,
            long locationRequestUpdateIntervalMillis, int locationRequestNumberUpdates,
            long locationRequestUpdateFastestIntervalMillis, int defaultsMask) {
        // The bit order follows the parameter order: 1 freshness, 2 distance, 4 timeout, 8
        // foreground timeout, 0x10 expiration, 0x20 interval, 0x40 update count, 0x80 fastest
        // interval. Example: mask 0x21 with all-zero arguments gives freshness 600000 and interval
        // 2000, and the other six fields stay 0.
        this.freshnessTimeInMillis = (defaultsMask & 1) != 0 ? 600000L : freshnessTimeInMillis;
        this.distanceFreshnessInMeters = (defaultsMask & 2) != 0 ? 30L : distanceFreshnessInMeters;
        this.newLocationTimeoutInMillis = (defaultsMask & 4) != 0 ? 10000L : newLocationTimeoutInMillis;
        this.newLocationForegroundTimeoutInMillis = (defaultsMask & 8) != 0 ? 2000L
                : newLocationForegroundTimeoutInMillis;
        // These two lines test == 0 with the branches swapped, which has the same effect as the !=
        // 0 tests around them: a set bit picks the default, 10000 or 2000.
        this.locationRequestExpirationDurationMillis = (defaultsMask & 0x10) == 0
                ? locationRequestExpirationDurationMillis : 10000L;
        this.locationRequestUpdateIntervalMillis = (defaultsMask & 0x20) == 0
                ? locationRequestUpdateIntervalMillis : 2000L;
        this.locationRequestNumberUpdates = (defaultsMask & 0x40) != 0 ? 1 : locationRequestNumberUpdates;
        this.locationRequestUpdateFastestIntervalMillis = (defaultsMask & 0x80) != 0 ? 300L
                : locationRequestUpdateFastestIntervalMillis;
    }

    public LocationConfig() {
        // 255 sets all eight bits, so this yields 600000, 30, 10000, 2000, 10000, 2000, 1 and 300,
        // and the zeros passed in are never used.
        this(0L, 0L, 0L, 0L, 0L, 0L, 0, 0L, 255);
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once. Otherwise the other object must be a LocationConfig
        // that matches on all eight fields; anything else, including null, is unequal.
        if (this != other) {
            if (other instanceof LocationConfig) {
                LocationConfig config = (LocationConfig) other;
                if (freshnessTimeInMillis == config.freshnessTimeInMillis
                        && distanceFreshnessInMeters == config.distanceFreshnessInMeters
                        && newLocationTimeoutInMillis == config.newLocationTimeoutInMillis
                        && newLocationForegroundTimeoutInMillis == config.newLocationForegroundTimeoutInMillis
                        && locationRequestExpirationDurationMillis == config.locationRequestExpirationDurationMillis
                        && locationRequestUpdateIntervalMillis == config.locationRequestUpdateIntervalMillis
                        && locationRequestNumberUpdates == config.locationRequestNumberUpdates
                        && locationRequestUpdateFastestIntervalMillis
                                == config.locationRequestUpdateFastestIntervalMillis) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long freshness = freshnessTimeInMillis;
        long distance = distanceFreshnessInMeters;
        long timeout = newLocationTimeoutInMillis;
        long foregroundTimeout = newLocationForegroundTimeoutInMillis;
        long expiration = locationRequestExpirationDurationMillis;
        long interval = locationRequestUpdateIntervalMillis;
        // Each long is folded to an int by XORing its high and low 32 bits. The fields are then
        // combined as result*31+next in declaration order, and int overflow wraps around. Example:
        // freshness 600000 has a zero high half, so it contributes 600000 unchanged before the
        // first multiply by 31.
        int result = (((((((int) (freshness ^ freshness >>> 32) * 31 + (int) (distance ^ distance >>> 32)) * 31
                + (int) (timeout ^ timeout >>> 32)) * 31 + (int) (foregroundTimeout ^ foregroundTimeout >>> 32)) * 31
                + (int) (expiration ^ expiration >>> 32)) * 31 + (int) (interval ^ interval >>> 32)) * 31
                + locationRequestNumberUpdates) * 31;
        long fastestInterval = locationRequestUpdateFastestIntervalMillis;
        // The fastest interval is added after the final *31 above, which ends the fold.
        return result + (int) (fastestInterval ^ fastestInterval >>> 32);
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, e.g. LocationConfig(freshnessTimeInMillis=600000,
        // distanceFreshnessInMeters=30, and so on.
        return new StringBuilder("LocationConfig(freshnessTimeInMillis=")
                .append(freshnessTimeInMillis)
                .append(", distanceFreshnessInMeters=").append(distanceFreshnessInMeters)
                .append(", newLocationTimeoutInMillis=").append(newLocationTimeoutInMillis)
                .append(", newLocationForegroundTimeoutInMillis=").append(newLocationForegroundTimeoutInMillis)
                .append(", locationRequestExpirationDurationMillis=").append(locationRequestExpirationDurationMillis)
                .append(", locationRequestUpdateIntervalMillis=").append(locationRequestUpdateIntervalMillis)
                .append(", locationRequestNumberUpdates=").append(locationRequestNumberUpdates)
                .append(", locationRequestUpdateFastestIntervalMillis=")
                .append(locationRequestUpdateFastestIntervalMillis).append(")").toString();
    }
}

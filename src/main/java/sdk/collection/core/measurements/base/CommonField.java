package sdk.collection.core.measurements.base;

import app.cache.store.MetricField;

/**
 * Values common to every measurement, read through AppContext.getCommonFieldValue: the current time
 * and whether the default phone is roaming (1 or 0).
 */
public enum CommonField implements MetricField {
    TIME(3000000, Long.class),
    NETWORK_ROAMING(3028000, Integer.class);

    public final Class type;
    public final int version;

    CommonField(final int version, final Class type) {
        this.type = type;
        this.version = version;
    }

    @Override public String getName() {
        return this.name();
    }

    @Override public Class getType() {
        return type;
    }

    @Override public int getVersionAdded() {
        return this.version;
    }
}

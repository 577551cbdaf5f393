package app.measurement.schema;

import app.cache.store.MetricField;

/**
 * Columns of the aggregated tables data_use_hour and data_use_day (MeasurementDatabase).
 */
public enum DataUseColumn implements MetricField {
    TIME(Long.class),
    NETWORK_CONNECTION_TYPE(String.class),
    DIRECTION(String.class),
    MIN(Long.class),
    MAX(Long.class),
    TOTAL(Long.class);

    public final Class type;

    DataUseColumn(Class type) {
        this.type = type;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class getType() {
        return type;
    }

    @Override
    public int getVersionAdded() {
        return 3000000;
    }
}

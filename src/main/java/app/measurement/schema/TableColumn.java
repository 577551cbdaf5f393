package app.measurement.schema;

import app.cache.store.MetricField;

/**
 * Columns of the aggregated tables network_type_hour and network_type_day (MeasurementDatabase).
 */
public enum TableColumn implements MetricField {
    TIME(Long.class),
    NETWORK_TYPE(String.class),
    NETWORK_TYPE_INT(Integer.class),
    SS_STATE(Integer.class),
    SS_ROAMING(Boolean.class),
    SAMPLES(Integer.class);

    public final Class type;

    TableColumn(Class type) {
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

package sdk.collection.core.measurements;

import app.cache.store.MetricField;

/**
 * The name column of a composite_measurements row: the instruction name CompositeResult writes under
 * CompositeResult.NAME_COLUMN ("name").
 */
public enum MeasurementNameField implements MetricField {
    NAME(3000000, String.class);

    public final Class type;
    public final int version;

    MeasurementNameField(final int version, final Class type) {
        this.type = type;
        this.version = version;
    }

    @Override public String getName() {
        return "name";
    }

    @Override public Class getType() {
        return type;
    }

    @Override public int getVersionAdded() {
        return this.version;
    }
}

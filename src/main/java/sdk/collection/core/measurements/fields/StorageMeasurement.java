package sdk.collection.core.measurements.fields;

import app.cache.store.MetricField;

/**
 * Columns of the internal storage part of a composite_measurements row, as StorageTask writes them
 * (bytes).
 */
public class StorageMeasurement {

    public enum StorageField implements MetricField {
        STORAGE_INTERNAL_FREE(3000000, Long.class),
        STORAGE_INTERNAL_TOTAL(3000000, Long.class);

        public final Class type;
        public final int version;

        StorageField(final int version, final Class type) {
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
}

package sdk.collection.core.measurements.fields;

import app.cache.store.MetricField;

/**
 * Columns of the memory part of a composite_measurements row, as StorageTask writes them (bytes, and
 * whether the system reports low memory).
 */
public class MemoryMeasurement {

    public enum MemoryField implements MetricField {
        MEMORY_AVAILABLE(3000000, Long.class),
        MEMORY_TOTAL(3000000, Long.class),
        MEMORY_LOW(3000000, Boolean.class);

        public final Class type;
        public final int version;

        MemoryField(final int version, final Class type) {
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

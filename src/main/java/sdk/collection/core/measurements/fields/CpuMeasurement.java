package sdk.collection.core.measurements.fields;

import app.cache.store.MetricField;

/**
 * Columns of the CPU part of a composite_measurements row: processor count and primary ABI. No
 * sub-task of PingTask fills them yet, so they stay null.
 */
public class CpuMeasurement {

    public enum CpuField implements MetricField {
        CPU_CORES(3000000, Integer.class),
        CPU_ABI(3000000, String.class);

        public final Class type;
        public final int version;

        CpuField(final int version, final Class type) {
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

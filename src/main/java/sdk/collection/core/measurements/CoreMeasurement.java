package sdk.collection.core.measurements;

import app.cache.store.MetricField;

/**
 * Columns of the core table AppContext.createTableStatements builds: the instruction name and the
 * time of the reading, the two columns every core row carries.
 */
public class CoreMeasurement {

    public enum CoreField implements MetricField {
        MEASUREMENT_NAME(3000000, String.class),
        TIME(3000000, Long.class);

        public final Class type;
        public final int version;

        CoreField(final int version, final Class type) {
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

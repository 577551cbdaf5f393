package sdk.collection.core.measurements.fields;

import app.cache.store.MetricField;

/**
 * Columns of the active network interface in a composite_measurements row, as NetworkInfoTask
 * writes them.
 */
public class NetworkInterfaceMeasurement {

    public enum NetworkInterfaceField implements MetricField {
        NETWORK_CONNECTED(3000000, Boolean.class),
        NETWORK_TYPE_NAME(3000000, String.class),
        NETWORK_SUBTYPE_NAME(3000000, String.class),
        NETWORK_IS_METERED(3000000, Boolean.class);

        public final Class type;
        public final int version;

        NetworkInterfaceField(final int version, final Class type) {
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

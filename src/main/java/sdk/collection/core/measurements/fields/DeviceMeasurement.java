package sdk.collection.core.measurements.fields;

import app.cache.store.MetricField;

/**
 * Columns of the device part of a composite_measurements row: the same columns DeviceStateTask
 * writes (make, model, brand, OS release and API level, uptime).
 */
public class DeviceMeasurement {

    public enum DeviceField implements MetricField {
        DEVICE_MANUFACTURER(3000000, String.class),
        DEVICE_MODEL(3000000, String.class),
        DEVICE_BRAND(3000000, String.class),
        OS_VERSION(3000000, String.class),
        OS_SDK(3000000, Integer.class),
        DEVICE_UPTIME(3000000, Long.class);

        public final Class type;
        public final int version;

        DeviceField(final int version, final Class type) {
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

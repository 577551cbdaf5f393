package sdk.collection.core.measurements.fields;

import app.cache.store.MetricField;

/**
 * Columns of the Wi-Fi scan summary in a composite_measurements row: how many access points the last
 * scan saw. No sub-task of PingTask fills it yet, so it stays null.
 */
public class WifiScanMeasurement {

    public enum WifiScanField implements MetricField {
        WF_SCAN_COUNT(3000000, Integer.class);

        public final Class type;
        public final int version;

        WifiScanField(final int version, final Class type) {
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

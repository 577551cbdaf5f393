package app.measurement;

import app.cache.store.MetricField;

/**
 * Columns of a cell_scan row besides the CellInfoSnapshot.CellInfoKey ones (which already include
 * TIME): the name of the instruction that ran the scan.
 */
public enum CellScanColumn implements MetricField {
    MEASUREMENT_NAME(3000000, String.class);

    public final Class type;
    public final int version;

    CellScanColumn(final int version, final Class type) {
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

/*
 * Two more report fields, TIME and NETWORK_ROAMING, each tagged with its value class and the
 * version number at which it was added, exposed through MetricField in the same way as
 * CollectorField.
 */
package d.c.a.n.device;

import app.cache.store.MetricField;

import java.sql.Time;

public enum ReportGaugeKind implements MetricField {
    TIME(3049000, Time.class),
    NETWORK_ROAMING(3053000, Boolean.class);

    public final Class type;
    public final int version;

    ReportGaugeKind(final int version, final Class type) {
        this.type = type;
        this.version = version;
    }

    @Override public String getName() {
        return name();
    }

    @Override public Class getType() {
        return type;
    }

    @Override public int getVersionAdded() {
        return version;
    }
}

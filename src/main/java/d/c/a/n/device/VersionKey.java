/*
 * Names the version-related metrics; each constant carries its declared value type and the int
 * reported by getVersionAdded, and getName gives the constant's own name.
 */
package d.c.a.n.device;

import app.cache.store.MetricField;

public enum VersionKey implements MetricField {
    APP_VRS_CODE(3000000, String.class),
    DC_VRS_CODE(3000000, String.class),
    DB_VRS_CODE(3003000, String.class),
    ANDROID_VRS(3000000, String.class),
    ANDROID_SDK(3000000, Integer.class),
    CLIENT_VRS_CODE(3029000, Integer.class),
    COHORT_ID(3030000, String.class),

    REPORT_CONFIG_REVISION(3031000, Integer.class),
    REPORT_CONFIG_ID(3031000, Integer.class),
    CONFIG_HASH(3039000, String.class),
    ;

    public final Class type;
    public final int version;

    <T> VersionKey(int version, Class type) {
        this.type = type;
        this.version = version;
    }

    @Override
    public Class getType() {
        return type;
    }

    @Override
    public int getVersionAdded() {
        return version;
    }

    @Override
    public String getName() {
        return name();
    }
}

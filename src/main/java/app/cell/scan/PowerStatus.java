/*
 * Holds the app's power and process state as nullable values and writes them out as storage
 * columns. A field is null when the device could not report it, and toContentValues writes every
 * PowerStatusField under its constant name.
 */
package app.cell.scan;

import android.content.ContentValues;

import java.io.Serializable;

import app.measurement.MeasurementResult;
import app.cache.store.MetricField;
import app.measurement.FetchStatus;

public class PowerStatus implements MeasurementResult, Serializable {
    /**
     * SystemStatusCollector fills this from usage stats on SDK 28 or later; otherwise it is null.
     */
    public Integer appStandbyBucket;
    public Boolean appInactive;
    public Boolean powerSaveMode;
    public Boolean deviceIdle;
    public Boolean foregroundProcess;

    public PowerStatus() {
    }

    @Override
    public FetchStatus getFetchStatus() {
        // No fetch status is derived from this result, so callers get null.
        return null;
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        // Writes all five columns, in enum order, into the given ContentValues and returns the
        // same instance. A null field is passed to putValue unchanged.
        PowerStatusField[] fields = PowerStatusField.values();
        int count = fields.length;

        for (int index = 0; index < count; ++index) {
            PowerStatusField key = fields[index];
            String name = key.getName();
            Object value = null;
            switch (key) {
                case FOREGROUND_APP_PROCESS:
                    value = this.foregroundProcess;
                    break;
                case IS_DEVICE_IDLE:
                    value = this.deviceIdle;
                    break;
                case IS_POWER_SAVE_MODE:
                    value = this.powerSaveMode;
                    break;
                case IS_APP_INACTIVE:
                    value = this.appInactive;
                    break;
                case APP_STANDBY_BUCKET:
                    value = this.appStandbyBucket;
            }

            app.util2.AppContext.putValue(contentValues, name, value);
        }

        return contentValues;
    }

    /**
     * Column descriptors whose names are the keys and whose types match the fields. Versions
     * differ: APP_STANDBY_BUCKET was added at 3036000 and IS_APP_INACTIVE at 3050000, later than
     * the other three at 3035000.
     */
    public enum PowerStatusField implements MetricField {
        FOREGROUND_APP_PROCESS(3035000, Boolean.class),
        IS_DEVICE_IDLE(3035000, Boolean.class),
        IS_POWER_SAVE_MODE(3035000, Boolean.class),
        IS_APP_INACTIVE(3050000, Boolean.class),
        APP_STANDBY_BUCKET(3036000, Integer.class);

        public final Class type;
        public final int version;

        private PowerStatusField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getVersionAdded() {
            return this.version;
        }
    }
}

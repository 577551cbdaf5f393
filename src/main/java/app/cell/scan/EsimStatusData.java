/*
 * Carries the three eSIM readings filled by EsimStatusInstruction and writes them as ContentValues
 * under the EsimStatusKey names. Each field is a boxed type, so a reading that was not taken stays
 * null and is passed on as null.
 */
package app.cell.scan;

import android.content.ContentValues;

import java.io.Serializable;

import app.util2.AppContext;
import app.measurement.MeasurementResult;
import app.cache.store.MetricField;
import app.measurement.FetchStatus;

/**
 * Contains result and field information from an {@link EsimStatusInstruction}.
 */
public class EsimStatusData implements MeasurementResult, Serializable {
    /**
     * Null until perform sets it, and set to null when no EuiccManager was obtained.
     */
    public Boolean enabled;
    public String osVersion;
    public Integer cardIdForDefaultEuicc;

    @Override
    public ContentValues toContentValues(ContentValues cv) {
        // Visits all three keys in declaration order, each with its own field.
        for (EsimStatusKey key : EsimStatusKey.values()) {
            Object fieldValue = null;
            switch(key) {
                case IS_ESIM_ENABLED:
                    fieldValue = enabled;
                    break;
                case ESIM_OS_VERSION:
                    fieldValue = osVersion;
                    break;
                case ESIM_CARD_ID_FOR_DEFAULT_EUICC:
                    fieldValue = cardIdForDefaultEuicc;
                    break;
            }
            AppContext.putValue(cv, key.getName(), fieldValue);
        }
        return cv;
    }

    @Override
    public FetchStatus getFetchStatus() {
        // Returns null rather than a FetchStatus value.
        return null;
    }

    /** From API 28+: [ EsimStatusKey.version >= 3037000 ]
     *  From API 29+: [ EsimStatusKey.version >= 3054000 ]
     */
    public enum EsimStatusKey implements MetricField {
        IS_ESIM_ENABLED     (3037000, Boolean.class),
        ESIM_OS_VERSION     (3037000, String.class),
        ESIM_CARD_ID_FOR_DEFAULT_EUICC (3054000, Integer.class);

        public final Class type;
        public final int version;

        EsimStatusKey(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public int getVersionAdded() {
            return version;
        }

        @Override
        public Class getType() {
            return type;
        }
    }

}

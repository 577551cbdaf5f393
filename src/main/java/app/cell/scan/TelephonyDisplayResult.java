/*
 * Holds telephony display info in one process-wide instance and writes its network type and
 * override network type as integer content values. The fetch status is always EMPTY.
 */
package app.cell.scan;

import android.content.ContentValues;
import android.telephony.TelephonyDisplayInfo;

import app.cache.store.MetricField;
import app.util2.AppContext;
import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

public class TelephonyDisplayResult implements MeasurementResult {

    /**
     * Shared static slot that TelephonyDisplayInstruction fills lazily and returns.
     */
    public static TelephonyDisplayResult instance;
    /**
     * Can only be non-null on API 30 or higher, since TelephonyDisplayInfo exists only there.
     */
    public TelephonyDisplayInfo displayInfo;

    @Override
    public ContentValues toContentValues(ContentValues result) {
        for (TelephonyDisplayField field : TelephonyDisplayField.values()) {
            String key = field.getName();
            Integer value = null;
            // With no display info, both keys are still passed to putValue, each with a null
            // value.
            if(this.displayInfo!=null){
                switch (field) {
                    case DISPLAY_NETWORK_TYPE_INT:
                        // The getters return int values, which are boxed into the Integer written
                        // below.
                        value = displayInfo.getNetworkType();
                        break;
                    case DISPLAY_OVERRIDE_NETWORK_TYPE_INT:
                        value= displayInfo.getOverrideNetworkType();
                        break;
                }
            }
            AppContext.putValue(result, key, value);
        }
        return result;
    }


    public enum TelephonyDisplayField implements MetricField {
        DISPLAY_NETWORK_TYPE_INT(3065000,Integer.class),
        /**
         * Both fields report the same version value.
         */
        DISPLAY_OVERRIDE_NETWORK_TYPE_INT(3065000,Integer.class);
        public final int version;
        public final Class type;

        TelephonyDisplayField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }


    @Override
    public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }

}

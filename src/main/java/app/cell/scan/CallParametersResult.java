/*
 * Holds a call's error code, message and direction in one process-wide instance, and writes them
 * out as content values keyed by field name. Each CallParameterField constant gives a key, a value
 * type and the version value it reports, and toContentValues writes them in enum order. The fetch
 * status is always EMPTY.
 */
package app.cell.scan;

import android.content.ContentValues;

import app.cache.store.MetricField;
import app.util2.AppContext;
import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

public class CallParametersResult implements MeasurementResult {

    public static CallParametersResult instance;
    public String ceCode;
    public String ceMsg;
    public CallDirection direction;

    /**
     * Creates the instance on the first call. Later calls return that same object, so every reader
     * shares its fields.
     */
    public static CallParametersResult getInstance(){
        if (instance==null) {
            instance=new CallParametersResult();
        }
        return instance;
    }

    @Override
    public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;

    }

    @Override
    public  ContentValues toContentValues(ContentValues result) {
        // Writes one entry per enum constant. A new constant also needs a case below, or its value
        // stays null.
        for (CallParameterField field : CallParameterField.values()) {
            String name = field.getName();
            Object value = null;
            switch (field) {
                case CE_CODE:
                    value = ceCode;
                    break;
                case CE_MSG:
                    value = ceMsg;
                    break;
                case CALL_DIRECTION:
                    // A missing direction becomes the empty string rather than null. A set
                    // direction is passed as the enum constant itself, for example IN.
                    value = direction!=null?direction:"";// empty string when no direction is set
                    break;
            }
            AppContext.putValue(result, name, value);
        }
        return result;
    }


    public  enum  CallParameterField implements MetricField{
        CE_CODE(3000000,Long.class),
        CE_MSG(3000000,Long.class ),
        /**
         * CALL_DIRECTION reports a larger version value than the two error fields.
         */
        CALL_DIRECTION(3013000,String.class);
        public final int version;
        public final Class type;

        CallParameterField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            // The key is the constant's own name, for example "CE_CODE", so renaming a constant
            // changes the stored key.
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

    public enum CallDirection{
        IN,OUT
    }


}

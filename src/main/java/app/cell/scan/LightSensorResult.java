package app.cell.scan;

import app.cache.store.MetricField;

/**
 * Stores one light-sensor reading as the two columns LIGHT and LIGHT_ACC. The inherited
 * toContentValues loops over getFields and asks getValue for each, which returns the float fields
 * lightValue and lightAccValue from the base class, boxed as Float.
 */
public class LightSensorResult extends AbstractMeasurementResult {
    /**
     * Column names equal the constant names.
     */
    public enum LightSensorField implements MetricField {
        LIGHT(3000000, Float.class),
        LIGHT_ACC(3000000, Integer.class);

        public final Class type;
        public final int version;

        LightSensorField(final int version, final Class type) {
            this.type = type;
            this.version = version;
        }

        /**
         * Field name in database
         */
        @Override
        public String getName() {
            return this.name();
        }

        /**
         * Field type
         */
        @Override
        public Class getType() {
            return this.type;
        }

        /**
         * Version number when this feature is added, used for field selection
         */
        @Override
        public int getVersionAdded() {
            return this.version;
        }
    }

    @Override
    public MetricField[] getFields() {
        return LightSensorField.values();
    }

    @Override
    public Object getValue(MetricField field) {
        // Casts first, so passing a MetricField of another enum throws ClassCastException rather
        // than reaching the default.
        switch ((LightSensorField) field){
            case LIGHT:
                return lightValue;
            case LIGHT_ACC:
                return lightAccValue;
            default://TODO: maybe warn about null field?
                return null;
        }
    }
}

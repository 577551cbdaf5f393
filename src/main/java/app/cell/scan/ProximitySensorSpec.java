/*
 * Describes the proximity result as two metric fields and maps each one to a value inherited from
 * AbstractMeasurementResult. PROXIMITY returns lightValue and PROXIMITY_ACC returns lightAccValue.
 */
package app.cell.scan;

import app.cache.store.MetricField;

public class ProximitySensorSpec extends AbstractMeasurementResult {


    @Override
    public MetricField[] getFields() {
        return ProximityField.values();
    }

    @Override
    public Object getValue(MetricField field) {
        // The cast requires every field passed in to be a ProximityField, because any other
        // MetricField throws ClassCastException. The final null is reached only if a constant has
        // no case.
        switch (((ProximityField) field)) {
            case PROXIMITY:
                return lightValue;
            case PROXIMITY_ACC:
                return lightAccValue;
        }
        return null;
    }

    public  enum  ProximityField implements MetricField {
        PROXIMITY(3025000,Float.class),
        /**
         * Unlike the other sensor specs here, the accuracy field is declared as Float, and both
         * fields report a larger version value.
         */
        PROXIMITY_ACC(3025000,Float.class);
        public final int version;
        public final Class type;

        ProximityField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public String getName() {
            // The key is the constant's name, for example "PROXIMITY".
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
}

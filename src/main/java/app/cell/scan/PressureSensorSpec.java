/*
 * Describes the pressure result as two metric fields and maps each one to a value inherited from
 * AbstractMeasurementResult. PRESSURE returns lightValue and PRESSURE_ACC returns lightAccValue.
 */
package app.cell.scan;

import app.cache.store.MetricField;

public class PressureSensorSpec extends AbstractMeasurementResult {


    @Override
    public MetricField[] getFields() {
        return PressureField.values();
    }

    @Override
    public Object getValue(MetricField field) {
        // The cast requires every field passed in to be a PressureField, because any other
        // MetricField throws ClassCastException. The final null is reached only if a constant has
        // no case.
        switch (((PressureField) field)) {
            case PRESSURE:
                return lightValue;
            case PRESSURE_ACC:
                return lightAccValue;
        }
        return null;
    }

    public  enum  PressureField implements MetricField{
        PRESSURE(3000000,Float.class),
        /**
         * PRESSURE_ACC is declared as Integer, while PRESSURE is Float.
         */
        PRESSURE_ACC(3000000,Integer .class);
        public final int version;
        public final Class type;

        PressureField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            // The key is the constant's name, for example "PRESSURE_ACC".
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

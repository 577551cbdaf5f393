/*
 * Describes the temperature result as two metric fields and maps each one to a value inherited
 * from AbstractMeasurementResult. TEMPERATURE returns lightValue and TEMPERATURE_ACC returns
 * lightAccValue.
 */
package app.cell.scan;

import app.cache.store.MetricField;

public class TemperatureSensorSpec extends AbstractMeasurementResult {


    @Override
    public MetricField[] getFields() {
        return TemperatureField.values();
    }

    @Override
    public Object getValue(MetricField field) {
        // The cast requires every field passed in to be a TemperatureField, because any other
        // MetricField throws ClassCastException. The final null is reached only if a constant has
        // no case.
        switch (((TemperatureField) field)) {
            case TEMPERATURE:
                return lightValue;
            case TEMPERATURE_ACC:
                return lightAccValue;
        }
        return null;
    }

    public  enum  TemperatureField implements MetricField{
        TEMPERATURE(3000000,Float.class),
        /**
         * TEMPERATURE_ACC is declared as Integer, while TEMPERATURE is Float.
         */
        TEMPERATURE_ACC(3000000,Integer .class);
        public final int version;
        public final Class type;

        TemperatureField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            // The key is the constant's name, for example "TEMPERATURE".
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

/*
 * Describes the humidity result as two metric fields and maps each one to a value inherited from
 * AbstractMeasurementResult. HUMIDITY returns lightValue and HUMIDITY_ACC returns lightAccValue.
 */
package app.cell.scan;

import app.cache.store.MetricField;

public class HumiditySensorSpec extends AbstractMeasurementResult {


    @Override
    public MetricField[] getFields() {
        return HumidityField.values();
    }

    @Override
    public Object getValue(MetricField field) {
        // The cast requires every field passed in to be a HumidityField, because any other
        // MetricField throws ClassCastException. The final null is reached only if a constant has
        // no case.
        switch (((HumidityField) field)) {
            case HUMIDITY:
                return lightValue;
            case HUMIDITY_ACC:
                return lightAccValue;
        }
        return null;
    }

    public  enum  HumidityField implements MetricField{
        HUMIDITY(3000000,Float.class),
        /**
         * HUMIDITY_ACC is declared as Integer, while HUMIDITY is Float.
         */
        HUMIDITY_ACC(3000000,Integer .class);
        public final int version;
        public final Class type;

        HumidityField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            // The key is the constant's name, for example "HUMIDITY_ACC".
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

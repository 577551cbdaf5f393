/*
 * Sensor task for relative humidity. It fills a HumiditySensorSpec, uses Android's
 * relative-humidity sensor constant and allows 1000 ms for the reading.
 */
package app.cell.scan;

import android.hardware.Sensor;

import app.measurement.MeasurementType;

public class HumidityInstruction extends AbstractSensorTask {

    public HumidityInstruction() {
        super(new HumiditySensorSpec());
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.HUMIDITY;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_RELATIVE_HUMIDITY;
    }

    @Override
    public int getTimeRequired() {
        return 1000;
    }
}

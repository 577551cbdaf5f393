/*
 * Sensor task for ambient temperature. It fills a TemperatureSensorSpec, uses Android's
 * ambient-temperature sensor constant and allows 1000 ms for the reading.
 */
package app.cell.scan;

import android.annotation.TargetApi;
import android.hardware.Sensor;

import app.measurement.MeasurementType;

public class TemperatureInstruction extends AbstractSensorTask {

    public TemperatureInstruction() {
        super(new TemperatureSensorSpec());
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.TEMPERATURE;
    }

    @Override
    @TargetApi(14)
    public int getSensorType() {
        return Sensor.TYPE_AMBIENT_TEMPERATURE;
    }

    @Override
    public int getTimeRequired() {
        return 1000;
    }
}

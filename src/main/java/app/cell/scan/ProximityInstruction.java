/*
 * Sensor task for proximity. It fills a ProximitySensorSpec, uses Android's proximity sensor
 * constant and allows 1000 ms for the reading.
 */
package app.cell.scan;

import android.hardware.Sensor;

import app.measurement.MeasurementType;

public class ProximityInstruction extends AbstractSensorTask {

    public ProximityInstruction() {
        super(new ProximitySensorSpec());
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.PROXIMITY;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_PROXIMITY;
    }

    @Override
    public int getTimeRequired() {
        return 1000;
    }
}

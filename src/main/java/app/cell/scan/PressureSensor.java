/*
 * Sets up the shared sensor task for the Android pressure sensor (type 6) with a
 * PressureSensorSpec, reporting results as PRESSURE.
 */
package app.cell.scan;

import app.measurement.MeasurementType;

public class PressureSensor extends AbstractSensorTask {

    public PressureSensor() {
        super(new PressureSensorSpec());
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.PRESSURE;
    }

    @Override
    public int getSensorType() {
        return 6;
    }

    @Override
    public int getTimeRequired() {
        return 1000;
    }
}

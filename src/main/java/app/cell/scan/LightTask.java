/*
 * Light-sensor variant of the sensor task: it requests the default light sensor and reports a
 * LIGHT measurement, with 1000 returned as its required time because the value arrives
 * asynchronously.
 */
package app.cell.scan;

import android.hardware.Sensor;

import app.measurement.MeasurementType;

public class LightTask extends AbstractSensorTask {

  public LightTask() {
    super(new LightSensorResult());
  }

  @Override public int getSensorType() {
    return Sensor.TYPE_LIGHT;
  }

  @Override public int getTimeRequired() {
    return 1000;
  }

  @Override public MeasurementType getType() {
    return MeasurementType.LIGHT;
  }
}

/*
 * Reads one value from the Android sensor type chosen by the subclass into the result object
 * passed to the constructor. perform registers this task as a listener at the fastest rate.
 * onSensorChanged copies the first event into that result and unregisters. retrieveResult
 * unregisters if still listening, signals finish and returns the result, which keeps whatever
 * values it already had if no event arrived. The started flag, changed with compareAndSet, makes
 * registration and unregistration each happen once per cycle.
 */
package app.cell.scan;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.measurement.MeasurementResult;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import d.c.a.n.task.ResultTask;
import app.util2.AppContext;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractSensorTask extends FinishNotifier implements ResultTask,
    SensorEventListener {

  public SensorManager sensorManager;

  public AbstractMeasurementResult reading;

  /**
   * True while a registration is taken to be active; concurrent perform or stopListening calls see
   * only one winner of compareAndSet.
   */
  public final AtomicBoolean started = new AtomicBoolean(false);

  public abstract int getSensorType();

  public AbstractSensorTask(final AbstractMeasurementResult reading) {
    this.reading = reading;
  }

  @Override public MeasurementResult retrieveResult() {
    stopListening();
    notifyFinish();

    return reading;
  }

  public final void stopListening() {
    if (started.compareAndSet(true, false)) {
      // The manager may be unset if stopListening runs before any perform, so it is fetched here.
      if (sensorManager == null) {
        sensorManager =
            (SensorManager) AppContext.appContext.getApplicationContext().getSystemService(
                Context.SENSOR_SERVICE);
      }

      if (sensorManager != null) {
        sensorManager.unregisterListener(this);
      } else {
        // There is no manager to unregister with, so the flag returns to true and a later call can
        // try again.
        started.set(true);
      }
    }
  }

  @Override public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    // accuracy is taken from each sensor event instead
  }

  @Override public void onSensorChanged(final SensorEvent event) {
    reading.lightAccValue = event.accuracy;
    // An event with an empty values array records 0; stopping right after makes the first event
    // the only one kept.
    reading.lightValue = event.values.length > 0 ? event.values[0] : 0;
    stopListening();
  }

  @Override public void perform(final MeasurementInstruction instruction) {
    if (started.compareAndSet(false, true)) {
      sensorManager =
          (SensorManager) AppContext.appContext.getApplicationContext().getSystemService(
              Context.SENSOR_SERVICE);
      final Sensor sensor;
      if ((sensorManager == null)
          || (sensor = sensorManager.getDefaultSensor(getSensorType())) == null
          || !sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST)) {
        // Any failure (no sensor service, no default sensor of the type, or registration refused)
        // clears the flag so a later perform can retry.
        started.set(false);
      }
    }
  }
}

/*
 * Requests a one-shot trigger sensor of the subclass's type and records into a result created by
 * the subclass when it fires. perform acts only on API 18 and above: it resolves the default
 * sensor, requests the trigger and schedules a Timer to cancel the request. retrieveResult cancels
 * again, signals finish and returns createResult(). The SensorManager is static, so every instance
 * of every subclass shares the one obtained on the first perform.
 */
package app.cell.scan;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import app.measurement.MeasurementResult;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import d.c.a.n.task.ResultTask;
import app.util2.AppContext;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This represents task to read the trigger sensors.
 *
 * <p>The trigger request is cancelled again after 2 seconds.</p>
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class TriggerSensorTask
    extends FinishNotifier implements ResultTask {

  /**
   * Set by each perform and used by both cancel paths; null when the device has no default sensor
   * of the type.
   */
  public Sensor sensor;

  public static SensorManager sensorManager;

  @Override public MeasurementResult retrieveResult() {
    if (Build.VERSION.SDK_INT >= 18) {
      try {
        // IllegalArgumentException from the cancel, such as for a null or non-trigger sensor, is
        // ignored so finishing still happens.
        sensorManager.cancelTriggerSensor(triggerListener, sensor);
      } catch (final IllegalArgumentException e) {
        // no implementation
      }
    }
    notifyFinish();
    return (MeasurementResult) createResult();
  }

  public final TriggerEventListener triggerListener = new TriggerEventListener() {
    @Override public void onTrigger(final TriggerEvent event) {
      final TriggerResult result = createResult();
      // Each trigger asks the subclass for a result and records it with 2000.
      result.record(2000L);
    }
  };

  @Override public void perform(final MeasurementInstruction instruction) {
    if (Build.VERSION.SDK_INT >= 18) {
      if (sensorManager == null) {
        sensorManager =
            (SensorManager) AppContext.appContext.getSystemService(Context.SENSOR_SERVICE);
      }
      // Resolved again on every perform, so a later call replaces the sensor the cancel paths use.
      sensor = sensorManager.getDefaultSensor(getSensorType());
      if (sensor != null) {
        sensorManager.requestTriggerSensor(triggerListener, sensor);
      }
      // A new Timer per perform; after 2000 ms its task cancels the request, ignoring
      // IllegalArgumentException as retrieveResult does.
      final Timer killTimer = new Timer();
      killTimer.schedule(new TimerTask() {

        @Override public void run() {
          if (triggerListener != null) {
            try {
              sensorManager.cancelTriggerSensor(triggerListener, sensor);
            } catch (final IllegalArgumentException e) {
              // no implementation
            }
          }
        }
      }, 2000L);
    }
  }

  public abstract TriggerResult createResult();

  public abstract int getSensorType();

}

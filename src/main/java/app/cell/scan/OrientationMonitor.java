/*
 * Takes a single orientation reading from the accelerometer and magnetometer. perform creates a
 * fresh OrientationAngles and registers this object for both sensors. onSensorChanged combines the
 * latest reading of each into a rotation matrix, writes azimuth, pitch and roll in radians, and
 * unregisters after the first success. retrieveResult also unregisters, calls notifyFinish and
 * returns the angles, so perform must run first or the result is null.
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
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.util2.AppContext;

import java.util.concurrent.atomic.AtomicBoolean;

public class OrientationMonitor extends FinishNotifier implements ResultTask, SensorEventListener {

    public SensorManager sensorManager;
    /**
     * Set while registered; perform checks it so a second call before the reading completes does
     * not register the listener twice.
     */
    public final AtomicBoolean listening = new AtomicBoolean(false);
    public OrientationAngles orientation;

    public float[] accelerometerValues = new float[3];
    public float[] magnetometerValues = new float[3];

    @Override public MeasurementType getType() {
        return MeasurementType.SCREEN_ON_OFF;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        String message = "onSensorChanged() called with: event = [" + event + "]";
        // Each event refreshes only its own sensor's array, so the matrix combines the newest
        // reading of each even when they arrive at different times.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerValues = event.values;
        }

        if (magnetometerValues == null || accelerometerValues == null) {
            return;
        }
        float[] R = new float[9];
        // The inclination output goes to a throwaway array. On a false result nothing is written
        // and the listener stays registered for the next event.
        boolean rotOk = SensorManager.getRotationMatrix(R, new float[9], accelerometerValues, magnetometerValues);
        if (!rotOk) { // 无法转换成 RMatrix 会影响其他角度角度数据
            return;
        }

        float[] orientationAngles = new float[3]; // 弧度值
        SensorManager.getOrientation(R, orientationAngles);
        orientation.azimuth = orientationAngles[0];
        orientation.pitch = orientationAngles[1];
        orientation.roll = orientationAngles[2];

        // Unregistering here makes the monitor stop after the first good matrix.
        if (sensorManager != null) {
            sensorManager.unregisterListener(OrientationMonitor.this);
        }
        if (listening.get()) {
            listening.set(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override public void perform(MeasurementInstruction instruction) {
        String message = "perform() called with: instruction = [" + instruction + "]";
        orientation = new OrientationAngles();
        if (!listening.get()) {
            sensorManager = (SensorManager) AppContext.appContext.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                // 添加加速度传感器及监听器
                Sensor acc_Sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorManager.registerListener(this, acc_Sensor, SensorManager.SENSOR_DELAY_UI);
                // 添加磁场传感器及监听器
                Sensor mag_Sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                sensorManager.registerListener(this, mag_Sensor, SensorManager.SENSOR_DELAY_UI);
                listening.set(true);
            }
        }
    }

    @Override public MeasurementResult retrieveResult() {
        // Unregisters in case no good reading arrived; in that case the returned angles keep the
        // values OrientationAngles starts with.
        if (sensorManager != null) { sensorManager.unregisterListener(OrientationMonitor.this); }
        if (listening.get()) {
            listening.set(false);
        }
        notifyFinish();
        return orientation;
    }

    @Override public int getTimeRequired() {
        return 1000;
    }
}

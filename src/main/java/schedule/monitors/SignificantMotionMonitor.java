package schedule.monitors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import com.raltatia.datacollection.routines.RoutineService;

import app.util2.AppContext;
import schedule.ConnectionMonitor;
import schedule.EventMonitor;

/**
 * Reports SIGNIFICANT_MOTION from the one-shot significant-motion sensor, re-armed after each
 * trigger while monitoring. Devices without the sensor report nothing.
 */
public class SignificantMotionMonitor extends TriggerEventListener implements EventMonitor {
    private static final SignificantMotionMonitor INSTANCE = new SignificantMotionMonitor();
    private boolean monitoring;

    public static SignificantMotionMonitor getInstance() {
        return INSTANCE;
    }

    private Sensor sensor(SensorManager manager) {
        return manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
    }

    private SensorManager manager() {
        Context context = AppContext.appContext;
        return context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public synchronized void startMonitoring() {
        SensorManager manager = manager();
        Sensor sensor = sensor(manager);
        if (sensor == null) {
            return;
        }
        monitoring = manager.requestTriggerSensor(this, sensor);
    }

    @Override
    public synchronized void stopMonitoring() {
        SensorManager manager = manager();
        Sensor sensor = sensor(manager);
        if (sensor != null) {
            manager.cancelTriggerSensor(this, sensor);
        }
        monitoring = false;
    }

    @Override
    public void onTrigger(TriggerEvent event) {
        Context context = AppContext.appContext;
        if (context == null) {
            return;
        }
        RoutineService.dispatchEvent(context, ConnectionMonitor.ConnectionTrigger.SIGNIFICANT_MOTION, null);
        synchronized (this) {
            if (monitoring) {
                // Trigger sensors disarm after firing.
                startMonitoring();
            }
        }
    }
}

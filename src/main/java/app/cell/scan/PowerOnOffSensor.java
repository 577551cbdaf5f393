/*
 * Power on/off measurement task that reads the current battery state through the application
 * context into one BatteryPowerSource. That object is created lazily and reused across runs, and
 * retrieveResult signals completion and returns the same object.
 */
package app.cell.scan;

import android.content.Context;

import app.measurement.MeasurementResult;
import app.sdk.common.client.api.data.state.BatteryState;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;

/**
 * Measures the device power on/off state.
 */
public class PowerOnOffSensor extends FinishNotifier implements ResultTask {

    public BatteryPowerSource stateMonitor;

    /**
     * Synchronized so that perform and retrieveResult never create two monitors; the result is
     * never null.
     */
    public final synchronized BatteryPowerSource getStateMonitor() {
        if (stateMonitor == null) {
            stateMonitor = new BatteryPowerSource();
        }
        return stateMonitor;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.POWER_ON_OFF;
    }

    @Override
    public synchronized void perform(MeasurementInstruction measurementInstruction) {
        String message = "perform() called with: instruction = [" + measurementInstruction + "]";

        Context context = app.util2.AppContext.appContext;
        BatteryState stickyState = new BatteryState(context);
        // Updates the shared monitor in place instead of replacing it, so retrieveResult sees the
        // latest reading.
        getStateMonitor().updateFromIntent(stickyState);
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return getStateMonitor();
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}

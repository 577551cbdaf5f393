/*
 * Battery measurement task: perform reads the current battery state through the application
 * context into a fresh BatteryStatus, and retrieveResult signals completion and returns it.
 */
package app.cell.scan;

import app.measurement.MeasurementResult;
import app.sdk.common.client.api.data.state.BatteryState;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;

public class BatterySensor extends FinishNotifier implements ResultTask {
    public BatteryStatus batteryMonitor;

    @Override
    public MeasurementType getType() {
        return MeasurementType.BATTERY;
    }

    @Override
    public void perform(MeasurementInstruction measurementInstruction) {
        String message = "perform() called with: instruction = [" + measurementInstruction + "]";

        // A new object is made on each call, so retrieveResult returns only the latest reading, or
        // null if perform has not run.
        batteryMonitor = new BatteryStatus();
        android.content.Context context = app.util2.AppContext.appContext;
        BatteryState rawState = new BatteryState(context);
        batteryMonitor.updateFromIntent(rawState);
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return batteryMonitor;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}

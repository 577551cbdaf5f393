/*
 * Instruction that needs the display-info monitor and returns the process-wide
 * TelephonyDisplayResult. perform starts that monitor only on API level 30 or higher.
 * retrieveResult signals finish, creates the shared result if none exists yet, and returns it. The
 * instruction asks for no measuring time, so the result holds whatever display info is already
 * stored.
 */
package app.cell.scan;

import android.os.Build;

import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import telephony.monitor.PhoneMonitor;
import telephony.monitor.DisplayInfoMonitor;
import d.c.a.n.task.ListenerProvider;
import d.c.a.n.task.ResultTask;
import app.measurement.MeasurementResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Relies on DisplayInfoMonitor, which fills the shared TelephonyDisplayResult.
 */
public class TelephonyDisplayInstruction extends FinishNotifier implements ResultTask, ListenerProvider {


    @Override
    public Set<PhoneMonitor> getRequiredListeners() {
        // A new set is built on each call and holds only the display-info monitor.
        Set<PhoneMonitor> set = new HashSet<>();
        set.add(DisplayInfoMonitor.DisplayInfoMonitorHolder.instance);
        return set;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.TELEPHONY_DISPLAY_INFO;
    }

    @Override
    public void perform(MeasurementInstruction measurementInstruction) {
        String message = "perform() called with: instruction = [" + measurementInstruction + "]";
        // TelephonyDisplayInfo exists from API 30 on. On older devices the monitor is not started
        // and the result keeps no display info.
        if (Build.VERSION.SDK_INT>=30) {
            DisplayInfoMonitor.DisplayInfoMonitorHolder.instance
                    .start();
        }
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        // The shared result is created here if nothing has set it yet, so this method never
        // returns null.
        if (TelephonyDisplayResult.instance == null) {
            TelephonyDisplayResult.instance = new TelephonyDisplayResult();
        }
        return TelephonyDisplayResult.instance;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}

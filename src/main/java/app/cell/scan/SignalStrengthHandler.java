package app.cell.scan;

import android.content.ContentValues;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.measurement.FetchStatus;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import d.c.a.n.task.ListenerProvider;
import d.c.a.n.task.ResultTask;
import telephony.monitor.PhoneMonitor;
import telephony.monitor.SignalStrengthMonitor;

/**
 * Keeps the last signal strength of each SIM (fed by SignalStrengthMonitor, which the routine
 * keeps running: getRequiredListeners) and, as a core sub-task, hands out the sample of the
 * default SIM.
 */
public class SignalStrengthHandler extends FinishNotifier implements ResultTask, ListenerProvider {

    private static final Map<TelephonyManager, CellSignalSample> SAMPLES = new HashMap<>();
    private static final CellSignalSample LAST = new CellSignalSample();

    public static CellSignalSample getSample(TelephonyManager manager) {
        synchronized (SAMPLES) {
            CellSignalSample sample = SAMPLES.get(manager);
            if (sample == null) {
                sample = new CellSignalSample();
                SAMPLES.put(manager, sample);
            }
            return sample;
        }
    }

    public static void onSignalStrengthChanged(SignalStrength strength, TelephonyManager manager) {
        long now = System.currentTimeMillis();
        getSample(manager).update(strength, now);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                || manager.getSubscriptionId() == SubscriptionManager.getDefaultSubscriptionId()) {
            LAST.update(strength, now);
        }
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.SIGNAL_STRENGTH;
    }

    @Override
    public Set<PhoneMonitor> getRequiredListeners() {
        Set<PhoneMonitor> listeners = new HashSet<>();
        listeners.add(SignalStrengthMonitor.SignalStrengthMonitorHolder.instance);
        return listeners;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return LAST;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}

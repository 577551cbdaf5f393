/*
 * Collects the current ServiceState of each TelephonyManager into static state shared by all probe
 * instances. recordState stores or updates one ServiceStateResult per manager in statesByManager
 * and also makes it lastState. perform calls recordState for every manager on Android O and later
 * when phone-state permission is granted; otherwise it leaves the stored state as it was.
 * retrieveResult and getTelephonyResults both signal finish, then return the latest single result
 * or the whole per-manager map.
 */
package app.cell.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import app.util2.AppContext;
import app.measurement.MeasurementResult;
import app.telemetry.storage.DeviceInfo;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import telephony.monitor.PhoneMonitor;
import telephony.monitor.ServiceStateMonitor;
import d.c.a.n.task.ListenerProvider;
import d.c.a.n.task.ResultTask;
import d.c.a.n.task.TelephonyTask;
import app.permission.PermissionHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Service State measurement
 */
public class ServiceStateProbe extends FinishNotifier implements ResultTask, ListenerProvider, TelephonyTask {

    /**
     * Keyed by manager instance; each manager keeps one entry, reused on later updates rather than
     * replaced.
     */
    public final static Map<TelephonyManager, MeasurementResult> statesByManager = new HashMap<>();

    public static void recordState(ServiceState state, TelephonyManager telephonyManager) {
        ServiceStateResult result;
        // Updating in place keeps the same result object in the map, so anything holding it sees
        // the new state.
        if (statesByManager.containsKey(telephonyManager)) {
            result = (ServiceStateResult)statesByManager.get(telephonyManager);
            result.serviceState = state;
            result.updateTimeMillis = System.currentTimeMillis();
        } else {
            result = new ServiceStateResult();
            result.serviceState = state;
            result.updateTimeMillis = System.currentTimeMillis();
            statesByManager.put(telephonyManager, result);
        }
        // The last manager recorded wins; with several managers lastState reflects only the final
        // one handled.
        ServiceStateProbe.lastState = result;
    }

    @Override
    public Set<PhoneMonitor> getRequiredListeners() {
        HashSet<PhoneMonitor> listeners = new HashSet<>();
        listeners.add(ServiceStateMonitor.ServiceStateMonitorHolder.instance);
        return listeners;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    /**
     * Starts as an empty result whose null serviceState makes every field read as null until
     * recordState runs.
     */
    public static ServiceStateResult lastState = new ServiceStateResult();

    @Override
    public MeasurementType getType() {
        return MeasurementType.SERVICE_STATE;
    }

    @Override
    public Map<TelephonyManager, MeasurementResult> getTelephonyResults() {
        notifyFinish();
        // Returns the static map itself, not a snapshot.
        return statesByManager;
    }

    /**
     * Captures a snapshot of the service state of each telephony manager.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    @Override
    public void perform(MeasurementInstruction instruction) {
        PermissionHelper permissions = PermissionHelper.PermissionRegistry.INSTANCE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && permissions.hasPhoneState()) {
            Context context = AppContext.appContext;
            for (TelephonyManager manager : DeviceInfo.PROVIDER.getTelephonyManagers(context)) {
                recordState(manager.getServiceState(), manager);
            }
        }
    }

    /**
     * @return The last measured service state.
     */
    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return lastState;
    }
}

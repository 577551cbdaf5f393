/*
 * Subscription measurement task: on Android 22 or later, perform rebuilds a map from each
 * telephony manager to its SubscriptionRecord. It also separately records the subscription of the
 * default manager. retrieveResult returns that default record and getTelephonyResults returns the
 * per-manager map, each after signalling completion.
 */
package app.cell.scan;

import android.telephony.TelephonyManager;

import app.cache.ClientProvider;
import app.measurement.MeasurementResult;
import app.cache.store.TaskContext;
import app.telemetry.storage.DeviceInfo;
import app.telemetry.storage.TelephonyAccess;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import d.c.a.n.task.TelephonyTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Perform a current subscriptions measurement
 */
public class SubscriptionSensor extends FinishNotifier implements ResultTask, TelephonyTask {

    /**
     * Static, so the map is shared by every instance, and each perform replaces results left there
     * by any other instance.
     */
    public static final Map<TelephonyManager, MeasurementResult> subscriptions = new HashMap<>();
    public transient SubscriptionRecord activeSubscription;

    @Override
    public MeasurementType getType() {
        return MeasurementType.SUBSCRIPTION;
    }

    @Override
    public Map<TelephonyManager, MeasurementResult> getTelephonyResults() {
        notifyFinish();
        // Returns the live shared map rather than a copy, so a later perform clears and refills
        // what the caller holds.
        return subscriptions;
    }

    @Override
    public void perform(MeasurementInstruction measurementInstruction) {
        TaskContext dataCollector = DeviceInfo.PROVIDER;

        // Below Android 22 nothing is refreshed: the map and activeSubscription keep their earlier
        // contents, and activeSubscription is null on an instance that never ran.
        if ((ClientProvider.get().isAndroid22OrLater())) {
            subscriptions.clear();
            List<TelephonyManager> managers = dataCollector.getTelephonyManagers(app.util2.AppContext.appContext);
            android.content.Context context = app.util2.AppContext.appContext;
            TelephonyManager activeTelephonyManager = ((TelephonyAccess) dataCollector).getDefaultManager(context);
            activeSubscription = new SubscriptionRecord(dataCollector, activeTelephonyManager);
            for (TelephonyManager manager : managers) {
                SubscriptionRecord result = new SubscriptionRecord(dataCollector, manager);
                subscriptions.put(manager, result);
            }
        }
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return activeSubscription;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

}

/*
 * Checks whether any SIM is in a call and reports that as a CALL_IN_OUT result. perform scans
 * every TelephonyManager from the provider and stores the outcome in a lazily created
 * CallInOutResult, which retrieveResult returns after signalling finish.
 */
package app.cell.scan;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

import app.measurement.MeasurementResult;
import app.cache.store.TaskContext;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.telemetry.storage.DeviceInfo;

public class CallStateCollector extends FinishNotifier implements ResultTask {
    /**
     * Supplies one TelephonyManager per SIM. It is transient, so it is left out of serialization.
     */
    public transient TaskContext telephonyProvider = DeviceInfo.PROVIDER;
    public CallInOutResult state;

    public CallStateCollector() {
    }

    /**
     * Creates the result on first use, so calling retrieveResult before any perform still returns
     * an object rather than null.
     */
    public final synchronized CallInOutResult getState() {
        if (this.state == null) {
            this.state = new CallInOutResult();
        }

        return this.state;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CALL_IN_OUT;
    }

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        String message = "perform() called with: instruction = [" + instruction + "]";
        Context context = app.util2.AppContext.appContext;
        List telephonyManagerList = this.telephonyProvider.getTelephonyManagers(context);
        String listMessage = "perform() telephonyManagerList = [" + telephonyManagerList + "]";
        boolean inCall = false;

        // Off-hook (2) or ringing (1) on any SIM counts as a call.
        for (TelephonyManager manager : (List<TelephonyManager>) telephonyManagerList) {
            int callState = manager.getCallState();
            boolean active = true;
            // Example: call states 0 and 1 on two SIMs give true, and an empty list leaves the
            // result false.
            if (callState != 2 && callState != 1) {
                active = false;
            }
            inCall |= active;
        }

        this.getState().inCall = inCall;
    }

    @Override
    public MeasurementResult retrieveResult() {
        // Finish is signalled before the result is read.
        this.notifyFinish();
        CallInOutResult result = this.getState();
        String message = "retrieveResult() returned: " + result;
        return result;
    }

    @Override
    public int getTimeRequired() {
        // No waiting time is needed, because perform reads the call state directly.
        return 0;
    }
}

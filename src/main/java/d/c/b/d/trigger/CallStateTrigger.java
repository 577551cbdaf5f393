package d.c.b.d.trigger;

import android.telephony.TelephonyManager;

import app.job.trigger.Trigger;
import app.scheduler.store.EmptyStateTask;

/**
 * Trigger for the phone's call state: ringing or off-hook is on a call. Without the phone-state
 * permission the state cannot be read, and the phone counts as not on a call.
 */
public final class CallStateTrigger extends Trigger {
    public final CallStateType call;
    public final PowerEventType triggerType;
    public final TelephonyManager telephonyManager;

    public CallStateTrigger(CallStateType call, EmptyStateTask callState, TelephonyManager telephonyManager) {
        super(callState);
        this.call = call;
        this.telephonyManager = telephonyManager;
        this.triggerType = call.getTriggerType();
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        boolean onCall;
        try {
            onCall = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            onCall = false;
        }
        return call == CallStateType.ON_CALL ? onCall : !onCall;
    }
}

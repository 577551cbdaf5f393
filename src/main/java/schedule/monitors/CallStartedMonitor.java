package schedule.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import schedule.ConnectionMonitor;

/**
 * Reports CALL_STARTED when a call rings or goes off-hook.
 */
public class CallStartedMonitor extends BroadcastMonitor {
    public static final class Holder {
        public static final CallStartedMonitor INSTANCE = new CallStartedMonitor();
    }

    public static CallStartedMonitor getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        return TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) || TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                ? ConnectionMonitor.ConnectionTrigger.CALL_STARTED : null;
    }
}

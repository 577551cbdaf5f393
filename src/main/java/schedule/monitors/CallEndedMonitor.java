package schedule.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import schedule.ConnectionMonitor;

/**
 * Reports CALL_ENDED when the phone returns to idle.
 */
public class CallEndedMonitor extends BroadcastMonitor {
    public static final class Holder {
        public static final CallEndedMonitor INSTANCE = new CallEndedMonitor();
    }

    public static CallEndedMonitor getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        return TelephonyManager.EXTRA_STATE_IDLE.equals(state) ? ConnectionMonitor.ConnectionTrigger.CALL_ENDED : null;
    }
}

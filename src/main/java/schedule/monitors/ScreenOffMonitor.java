package schedule.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import schedule.ConnectionMonitor;

/**
 * Reports SCREEN_OFF when the screen turns off.
 */
public class ScreenOffMonitor extends BroadcastMonitor {
    public static final class Holder {
        public static final ScreenOffMonitor INSTANCE = new ScreenOffMonitor();
    }

    public static ScreenOffMonitor getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_SCREEN_OFF);
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        return ConnectionMonitor.ConnectionTrigger.SCREEN_OFF;
    }
}

package schedule.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import schedule.ConnectionMonitor;

/**
 * Reports SCREEN_ON when the screen turns on.
 */
public class ScreenOnMonitor extends BroadcastMonitor {
    public static ScreenOnMonitor instance;

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_SCREEN_ON);
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        return ConnectionMonitor.ConnectionTrigger.SCREEN_ON;
    }
}

package schedule.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import schedule.ConnectionMonitor;

/**
 * Reports DEVICE_SHUTDOWN when the device shuts down.
 */
public class DeviceShutdownMonitor extends BroadcastMonitor {
    public static final class Holder {
        public static final DeviceShutdownMonitor INSTANCE = new DeviceShutdownMonitor();
    }

    public static DeviceShutdownMonitor getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_SHUTDOWN);
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        return ConnectionMonitor.ConnectionTrigger.DEVICE_SHUTDOWN;
    }
}

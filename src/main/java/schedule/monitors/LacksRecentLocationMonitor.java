package schedule.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import schedule.ConnectionMonitor;

/**
 * Reports LACKS_RECENT_LOCATION when, after a change of the location providers, no recent location is known.
 */
public class LacksRecentLocationMonitor extends BroadcastMonitor {
    public static final class Holder {
        public static final LacksRecentLocationMonitor INSTANCE = new LacksRecentLocationMonitor();
    }

    public static LacksRecentLocationMonitor getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        return filter;
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        return new ConnectionMonitor().hasMeasurementRelatedToEvent(ConnectionMonitor.ConnectionTrigger.LACKS_RECENT_LOCATION)
                ? ConnectionMonitor.ConnectionTrigger.LACKS_RECENT_LOCATION : null;
    }
}

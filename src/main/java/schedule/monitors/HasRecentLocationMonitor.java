package schedule.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import schedule.ConnectionMonitor;

/**
 * Reports HAS_RECENT_LOCATION when, after a change of the location providers, a recent location is known.
 */
public class HasRecentLocationMonitor extends BroadcastMonitor {
    public static final class Holder {
        public static final HasRecentLocationMonitor INSTANCE = new HasRecentLocationMonitor();
    }

    public static HasRecentLocationMonitor getInstance() {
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
        // The CHECK_HAS_RECENT_LOCATION measurement decides whether a recent fix is now there.
        return new ConnectionMonitor().hasMeasurementRelatedToEvent(ConnectionMonitor.ConnectionTrigger.HAS_RECENT_LOCATION)
                ? ConnectionMonitor.ConnectionTrigger.HAS_RECENT_LOCATION : null;
    }
}

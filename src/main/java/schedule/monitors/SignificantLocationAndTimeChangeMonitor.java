package schedule.monitors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import schedule.ConnectionMonitor;

/**
 * Reports SIGNIFICANT_LOCATION_AND_TIME_CHANGE when the clock, the time zone or the location providers change.
 */
public class SignificantLocationAndTimeChangeMonitor extends BroadcastMonitor {
    public static final class Holder {
        public static final SignificantLocationAndTimeChangeMonitor INSTANCE = new SignificantLocationAndTimeChangeMonitor();
    }

    public static SignificantLocationAndTimeChangeMonitor getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        return filter;
    }

    @Override
    public ConnectionMonitor.ConnectionTrigger eventFor(Context context, Intent intent) {
        return ConnectionMonitor.ConnectionTrigger.SIGNIFICANT_LOCATION_AND_TIME_CHANGE;
    }
}

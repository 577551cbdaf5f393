package app.sdk.common.client.api.data.state;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Source of the sticky ACTION_BATTERY_CHANGED intent for BatteryStatus.updateFromIntent. Each
 * getIntent reads the current sticky intent; it is null without a context or when the system has
 * none.
 */
public class BatteryState {
    public final Context context;

    public BatteryState(Context context) {
        this.context = context;
    }

    public Intent getIntent() {
        if (context == null) {
            return null;
        }
        // A null receiver makes this a one-shot read of the sticky broadcast.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}

package sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.AppSdk;
import d.c.b.d.trigger.PowerEventType;
import sdk.receiver.AsyncBroadcastReceiver;
import sdk.receiver.IntentFilterProvider;

/**
 * Registered while a task waits on one of its triggers; each broadcast re-checks those triggers.
 */
public final class ScreenStateReceiver extends AsyncBroadcastReceiver implements IntentFilterProvider {
    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        AppSdk.instance.getConnectionSource().dispatch(PowerEventType.SCREEN_ON, PowerEventType.SCREEN_OFF);
    }
}

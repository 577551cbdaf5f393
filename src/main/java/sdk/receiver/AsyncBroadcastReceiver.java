/*
 * A base receiver that hands each broadcast to the executor of the AppSdk singleton. The executor
 * later calls the subclass's handleReceive with the same context and intent, and onReceive returns
 * straight away.
 */
package sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppSdk;

public abstract class AsyncBroadcastReceiver extends BroadcastReceiver {

    /**
     * Read when each receiver is constructed, so AppSdk.instance must be set by then.
     */
    public final AppSdk scheduler = AppSdk.instance;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        scheduler.getExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                handleReceive(context, intent);
            }
        });
    }

    public abstract void handleReceive(Context context, Intent intent);
}

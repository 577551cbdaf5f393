package app.jobs2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runtime receiver of ScreenStateNotifier: passes screen on/off broadcasts to it.
 */
public class ScreenReceiver extends BroadcastReceiver {
    public final ScreenStateNotifier notifier;

    public ScreenReceiver(ScreenStateNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        notifier.onScreenStateChanged(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
    }
}

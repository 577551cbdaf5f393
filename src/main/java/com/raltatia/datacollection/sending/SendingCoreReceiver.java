package com.raltatia.datacollection.sending;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.util2.AppContext;

/**
 * Alarm form of SendingCoreService: sends the first core readings once, after the delay.
 */
public class SendingCoreReceiver extends BroadcastReceiver {

    public static void schedule(Context context, long delayMs) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent intent = PendingIntent.getBroadcast(context, 2021, new Intent(context, SendingCoreReceiver.class), flags);
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, intent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (AppContext.appContext == null) {
            AppContext.appContext = context.getApplicationContext();
        }
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SendingCoreService.sendFirst(context.getApplicationContext());
                } finally {
                    result.finish();
                }
            }
        }, "SendingCore").start();
    }
}

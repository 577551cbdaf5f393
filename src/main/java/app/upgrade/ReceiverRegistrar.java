/*
 * Defers registering an AppUpgradedReceiver until run() is called, on whichever thread runs it.
 * Registration goes through the application context, so it is not tied to the lifetime of an
 * activity context passed in.
 */
package app.upgrade;

import android.content.Context;
import android.content.IntentFilter;

import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver;

/**
 * Registers the given receiver with the given filter on the application context.
 */
public final class ReceiverRegistrar implements Runnable {

    public final Context context;
    public final AppUpgradedReceiver receiver;
    public final IntentFilter filter;

    @Override
    public final void run() {
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public ReceiverRegistrar(Context context, AppUpgradedReceiver receiver, IntentFilter filter) {
        this.context = context;
        this.receiver = receiver;
        this.filter = filter;
    }
}

package app.cache.store;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Access to the device's telephony managers (one per active subscription).
 */
public interface TaskContext {
    List<TelephonyManager> getTelephonyManagers(Context context);

    /** The subscription the given manager belongs to, or null when it cannot be told. */
    SubscriptionRecord getSubscriptionRecord(Context context, TelephonyManager manager);

    /** The reader of the active subscriptions, or null when there is none. */
    SubscriptionInfoReader getSubscriptionReader(Context context);
}

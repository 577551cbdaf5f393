package app.cache.store;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Access to the device's telephony managers (one per active subscription).
 */
public interface TaskContext {
    List<TelephonyManager> getTelephonyManagers(Context context);
}

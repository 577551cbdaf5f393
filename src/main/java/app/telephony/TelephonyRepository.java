package app.telephony;

import android.os.Build;
import android.telephony.SubscriptionManager;

/**
 * The device's telephony state for the network-generation triggers: the default data
 * subscription and the resolver of its network generation.
 */
public final class TelephonyRepository {
    public final NetworkTypeResolver networkTypeResolver;

    public TelephonyRepository(NetworkTypeResolver networkTypeResolver) {
        this.networkTypeResolver = networkTypeResolver;
    }

    /** The default data subscription, -1 (invalid) when there is none or below API 24. */
    public int getSubscriptionId() {
        return Build.VERSION.SDK_INT >= 24 ? SubscriptionManager.getDefaultDataSubscriptionId()
                : SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }
}

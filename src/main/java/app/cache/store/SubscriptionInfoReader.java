package app.cache.store;

import android.annotation.SuppressLint;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

import app.cache.ClientProvider;
import app.permission.PermissionHelper;

/**
 * Reads the active subscriptions from the SubscriptionManager (API 22+), when phone-state
 * permission is granted. Any other case gives an empty list.
 */
public class SubscriptionInfoReader {
    public final SubscriptionManager subscriptionManager;
    public final PermissionHelper permissionHelper;
    public final ClientProvider clientProvider;

    public SubscriptionInfoReader(SubscriptionManager subscriptionManager, PermissionHelper permissionHelper,
                                  ClientProvider clientProvider) {
        this.subscriptionManager = subscriptionManager;
        this.permissionHelper = permissionHelper;
        this.clientProvider = clientProvider;
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    public ArrayList<SubscriptionRecord> getSubscriptions() {
        ArrayList<SubscriptionRecord> records = new ArrayList<>();
        if (subscriptionManager == null || !clientProvider.isAndroid22OrLater()
                || !permissionHelper.hasPhoneState()) {
            return records;
        }
        List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
        if (infos != null) {
            for (SubscriptionInfo info : infos) {
                records.add(new SubscriptionRecord(info, clientProvider));
            }
        }
        return records;
    }
}

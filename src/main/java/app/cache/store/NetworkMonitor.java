package app.cache.store;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.permission.PermissionHelper;

/**
 * The current connection of the device: its type (ConnectivityManager.TYPE_*, 1 = Wi-Fi,
 * 0 = mobile, -1 = none) and, on mobile, its network type (TelephonyManager.NETWORK_TYPE_*).
 */
public class NetworkMonitor {
    public final PermissionHelper permissions;
    public final ConnectivityManager connectivityManager;

    public NetworkMonitor(Context context, PermissionHelper permissions) {
        this(permissions, (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public NetworkMonitor(PermissionHelper permissions, ConnectivityManager connectivityManager) {
        this.permissions = permissions;
        this.connectivityManager = connectivityManager;
    }

    public NetworkInfo activeNetwork() {
        try {
            return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public int getConnectionType() {
        NetworkInfo info = activeNetwork();
        return info != null ? info.getType() : -1;
    }

    /** Mobile network type, 0 (unknown) without a manager or without phone-state permission. */
    public int getConnectionState(TelephonyManager manager) {
        if (manager == null || !permissions.isPermissionGranted("android.permission.READ_PHONE_STATE")) return 0;
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? manager.getDataNetworkType() : manager.getNetworkType();
        } catch (SecurityException e) {
            return 0;
        }
    }
}

package app.network;

import android.annotation.SuppressLint;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.net.detect.NetworkStateProvider;

/**
 * Reads which network interface a test runs on.
 */
public abstract class NetworkListener {
    public final TelephonyManager telephonyManager;

    public NetworkListener(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    /** "WIFI", "MOBILE", ..., with the operator for mobile networks; "NONE" without a network. */
    @SuppressLint("MissingPermission")
    public String describe(NetworkStateProvider networkStatus) {
        NetworkInfo info = networkStatus == null ? null : networkStatus.getActiveNetworkInfo();
        if (info == null) {
            return "NONE";
        }
        String name = info.getTypeName();
        if (info.getType() == android.net.ConnectivityManager.TYPE_MOBILE && telephonyManager != null) {
            String operator = operator();
            if (operator != null) {
                name = name + ":" + operator;
            }
        }
        return name;
    }

    /** Operator to report for a mobile network, null for none. */
    public abstract String operator();
}

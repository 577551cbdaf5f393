package app.core.common.collect.base.data.wifi;

import android.annotation.SuppressLint;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import app.permission.PermissionHelper;

/**
 * Reads the DHCP info of the Wi-Fi connection for WifiResult. Each call reads it again; null
 * without a WifiManager or without the Wi-Fi state permission.
 */
public class DhcpInfoReader {
    public final WifiManager wifiManager;
    public final PermissionHelper permissions;

    public DhcpInfoReader(WifiManager wifiManager, PermissionHelper permissions) {
        this.wifiManager = wifiManager;
        this.permissions = permissions;
    }

    @SuppressLint("MissingPermission")
    public DhcpInfo getDhcpInfo() {
        if (wifiManager != null && permissions.hasWifiState()) {
            return wifiManager.getDhcpInfo();
        }
        return null;
    }
}

package app.core.common.collect.base.data.wifi;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import app.cache.ClientProvider;
import app.permission.PermissionHelper;

/**
 * Reads the current Wi-Fi connection info, and the scan result of the connected access point, for
 * WifiResult. Each call reads them again; null without a WifiManager or without the Wi-Fi state
 * permission.
 */
public class WifiInfoReader {
    public final WifiManager wifiManager;
    public final PermissionHelper permissions;
    public final ClientProvider clientProvider;

    public WifiInfoReader(WifiManager wifiManager, PermissionHelper permissions, ClientProvider clientProvider) {
        this.wifiManager = wifiManager;
        this.permissions = permissions;
        this.clientProvider = clientProvider;
    }

    @SuppressLint("MissingPermission")
    public WifiInfo getWifiInfo() {
        if (wifiManager != null && permissions.hasWifiState()) {
            return wifiManager.getConnectionInfo();
        }
        return null;
    }

    /**
     * The latest scan result whose BSSID is the connected one; null when not connected, when the
     * scan results are withheld or when the access point is not among them.
     */
    @SuppressLint("MissingPermission")
    public ScanResult getScanResult() {
        WifiInfo info = getWifiInfo();
        if (info == null || info.getBSSID() == null) {
            return null;
        }
        List<ScanResult> results;
        try {
            results = wifiManager.getScanResults();
        } catch (SecurityException e) {
            return null;
        }
        if (results != null) {
            for (ScanResult result : results) {
                if (info.getBSSID().equals(result.BSSID)) {
                    return result;
                }
            }
        }
        return null;
    }
}

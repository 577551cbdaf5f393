/*
 * Reports the state of the connected Wi-Fi network from two sources: WifiInfo from
 * getConnectionInfo gives link values, and the scan entry whose BSSID matches the connected one
 * gives access-point details. Both sources sit behind the ConnectionChecker gate and a WifiManager
 * null check. Every getter re-reads its source, so two getters called one after another may see
 * different snapshots. Getters return null when the source is missing or the API level lacks the
 * field.
 */
package device.report.probe;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import app.cache.ClientProvider;
import app.device.state.ConnectionChecker;
import app.net.detect.StringUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WifiStateReader implements WifiState {

    /**
     * Must be non-null, because every gated lookup calls isAllowed on it first.
     */
    public final ConnectionChecker permissions;
    public final WifiManager wifiManager;
    public final ClientProvider appConfig;

    public WifiStateReader(
            WifiManager wifiManager,
            ConnectionChecker permissions,
            ClientProvider appConfig) {
        
        this.wifiManager = wifiManager;
        this.permissions = permissions;
        this.appConfig = appConfig;
    }
    
    @Override
    public String getSsid() {
        WifiInfo info = getConnectionInfo();
        String ssid = info != null ? info.getSSID() : null;
        // getSSID wraps UTF-8 network names in double quotes, so the value goes through
        // StringUtils.unquote; a null from a missing connection is passed to it as well.
        return StringUtils.unquote(ssid);
    }

    @Override
    public String getBssid() {
        WifiInfo info = getConnectionInfo();
        return info != null ? info.getBSSID() : null;
    }
    
    @Override
    public Integer getRssi() {
        WifiInfo info = getConnectionInfo();
        // RSSI in dBm, a negative number such as -60.
        return info != null ? info.getRssi() : null;
    }
    
    @Override
    public Integer getLinkSpeed() {
        WifiInfo info = getConnectionInfo();
        return info != null ? info.getLinkSpeed() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Integer getConnectionFrequency() {
        WifiInfo info = getConnectionInfo();
        // WifiInfo.getFrequency exists only from API 21, so older levels give null even while
        // connected.
        return info != null 
                ? (Build.VERSION.SDK_INT >= 21
                        ? info.getFrequency()
                        : null)
                : null;
    }

    @Override
    public Integer getIpAddress() {
        WifiInfo info = getConnectionInfo();
        return info != null ? info.getIpAddress() : null;
    }

    @Override
    public String getMacAddress() {
        WifiInfo info = getConnectionInfo();
        return info != null ? info.getMacAddress() : null;
    }
    
    @Override
    public String getSupplicantState() {
        WifiInfo info = getConnectionInfo();
        // Gives the enum constant's name, for example COMPLETED once association has finished.
        return info != null ? info.getSupplicantState().toString() : null;
    }
    
    @Override
    public Integer getSignalLevel() {
        WifiInfo info = getConnectionInfo();
        if (info != null) {
            info = getConnectionInfo();
            Integer rssi = info != null ? info.getRssi() : null;
            // Buckets the RSSI into five levels, numbered 0 to 4.
            return WifiManager.calculateSignalLevel(rssi, 5);    
        }
        return null;
    }
    
    @Override
    public Boolean isHiddenSsid() {
        WifiInfo info = getConnectionInfo();
        return info != null ? info.getHiddenSSID() : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Boolean is80211mcResponder() {
        ScanResult result = getCurrentScanResult();
        // The scan-based getters below return null when no scan entry matches the connected BSSID.
        // All of them except getCapabilities also return null below API 23.
        return result != null 
                ? (Build.VERSION.SDK_INT >= 23
                        ? result.is80211mcResponder()
                        : null)
        : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Boolean isPasspointNetwork() {
        ScanResult result = getCurrentScanResult();
        return result != null 
                ? (Build.VERSION.SDK_INT >= 23
                        ? result.isPasspointNetwork()
                        : null) 
                : null;
    }
    
    @Override
    public Integer getScanFrequency() {
        final ScanResult result = getCurrentScanResult();
        return result != null 
                ? (Build.VERSION.SDK_INT >= 23
                        ? result.frequency
                        : null)
                : null;
    }
    
    @SuppressLint("NewApi")
    @Override
    public Integer getCenterFreq0() {
        ScanResult result = getCurrentScanResult();
        return result != null 
                ? (Build.VERSION.SDK_INT >= 23
                        ? result.centerFreq0
                        : null)
                : null;
    }

    @SuppressLint("NewApi")
    @Override
    public Integer getCenterFreq1() {
        ScanResult result = getCurrentScanResult();
        return result != null 
                ? (Build.VERSION.SDK_INT >= 23
                        ? result.centerFreq1
                        : null)
                : null;
    }

    @Override
    public String getCapabilities() {
        final ScanResult result = getCurrentScanResult();
        // This getter has no API-level check; it returns the raw security-capability string of the
        // matching scan entry.
        return result != null ? result.capabilities : null;
    }

    @Override
    @SuppressLint("NewApi")
    public Integer getScanChannelWidth() {
        ScanResult result = getCurrentScanResult();
        return result != null
                ? (Build.VERSION.SDK_INT >= 23
                        ? result.channelWidth
                        : null)
                : null;
    }

    @Override
    @SuppressLint("NewApi")
    public String getVenueName() {
        ScanResult result = getCurrentScanResult();
        // venueName and operatorFriendlyName are CharSequence fields, so they are converted here
        // with toString.
        return result != null 
                ? (Build.VERSION.SDK_INT >= 23
                        ? result.venueName.toString()
                        : null)
                : null;
    }

    @Override
    @SuppressLint("NewApi")
    public String getOperatorFriendlyName() {
        final ScanResult result = getCurrentScanResult();
        return result != null 
                ? (Build.VERSION.SDK_INT >= 23
                        ? result.operatorFriendlyName.toString()
                        : null)
                : null;
    }
    
    @SuppressLint("NewApi")
    @Override
    public Long getTimestampAge() {
        ScanResult result = getCurrentScanResult();
        if (result == null || Build.VERSION.SDK_INT < 17) return null;
        ClientProvider.getInstance();
        // elapsed time since boot in microseconds, the unit of ScanResult.timestamp
        long nowMicros = Build.VERSION.SDK_INT >= 17
                ? TimeUnit.MICROSECONDS.convert(SystemClock.elapsedRealtimeNanos(), TimeUnit.NANOSECONDS)
                : TimeUnit.MICROSECONDS.convert(SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS);
        // Age in microseconds. For example, a current time of 5,000,000 and a timestamp of
        // 3,000,000 give 2,000,000, which is two seconds since the access point was last seen in a
        // scan.
        return nowMicros - result.timestamp;
    }

    @Override
    @SuppressLint("NewApi")
    public Boolean isWifiEnabled() {
        // Also passes through the permission gate; null means the gate failed or there is no
        // WifiManager.
        return permissions.isAllowed()
                ? (wifiManager != null) ? wifiManager.isWifiEnabled() : null
                : null;
    }
    
    @SuppressLint("MissingPermission")
    public final ScanResult getCurrentScanResult() {
        try {
            ScanResult result = null;
            // A SecurityException from the manager calls is caught below and turned into null.
            List< ScanResult> results = (wifiManager != null) 
                    ? wifiManager.getScanResults()
                    : null;
            WifiInfo info = getConnectionInfo();
            // With no connection the BSSID is null, no entry can equal it, and the search returns
            // null.
            String bssidFull = info != null ? info.getBSSID() : null;
            if (results != null) {
                for (ScanResult scanResult : results) {
                    // The list is scanned in order and the first matching entry wins.
                    if (scanResult.BSSID.equals(bssidFull)) {
                        result = scanResult;
                        break;
                    }
                }
            }
            return result;
        }
        catch (SecurityException ex) {
            return null;
        }
    }
    
    @SuppressLint("MissingPermission")
    public final WifiInfo getConnectionInfo() {
        // Single gate for every WifiInfo-based getter: the permission check runs first, then the
        // manager null check.
        if (permissions.isAllowed() && wifiManager != null) {
            return wifiManager.getConnectionInfo();
        }
        return null;
    }
}

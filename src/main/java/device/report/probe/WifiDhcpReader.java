/*
 * Exposes the DHCP values of the current Wi-Fi connection. Each getter fetches a fresh DhcpInfo
 * through getDhcpInfo and returns one field. It returns null when the permission check fails or no
 * WifiManager was supplied.
 */
package device.report.probe;

import android.annotation.SuppressLint;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import app.device.state.ConnectionChecker;

public class WifiDhcpReader implements DhcpSource {

    /**
     * Must be non-null, because getDhcpInfo calls isAllowed on it before checking wifiManager.
     */
    final public ConnectionChecker permissions;
    final public WifiManager wifiManager;

    public WifiDhcpReader(WifiManager wifiManager, ConnectionChecker permissions) {
        this.wifiManager = wifiManager;
        this.permissions = permissions;
    }
    
    @Override
    public Integer getLeaseDuration() {
        DhcpInfo info = getDhcpInfo();
        // Addresses and masks come back as the raw packed ints from DhcpInfo, not as strings; the
        // lease duration is also the raw field value.
        return info != null ? info.leaseDuration : null;
    }
    
    @Override
    public Integer getGateway() {
        DhcpInfo info = getDhcpInfo();
        return info != null ? info.gateway : null;
    }
    
    @Override
    public Integer getDns2() {
        DhcpInfo info = getDhcpInfo();
        return info != null ? info.dns2 : null;
    }

    @Override
    public Integer getIpAddress() {
        DhcpInfo info = getDhcpInfo();
        return info != null ? info.ipAddress : null;
    }

    @Override
    public Integer getDns1() {
        DhcpInfo info = getDhcpInfo();
        return info != null ? info.dns1 : null;
    }

    @Override
    public Integer getNetmask() {
        DhcpInfo info = getDhcpInfo();
        return info != null ? info.netmask : null;
    }

    @Override
    public Integer getServerAddress() {
        DhcpInfo info = getDhcpInfo();
        return info != null ? info.serverAddress : null;
    }
    
    @SuppressLint("MissingPermission")
    public final DhcpInfo getDhcpInfo() {
        // The lint permission warning is suppressed here; access is gated at run time by
        // permissions.isAllowed().
        if (permissions.isAllowed() && wifiManager != null) {
            return wifiManager.getDhcpInfo();
        }
        return null;
    }
}

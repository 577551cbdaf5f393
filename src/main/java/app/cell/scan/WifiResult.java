/*
 * Describes the connected Wi-Fi network, its DHCP lease and the matching scan result as one row of
 * named fields. The result holds only two readers, set by the task. getValue queries them again
 * for each field, so values reflect the moment toContentValues runs, not when the readers were
 * attached. A field is null when its WifiInfo, DhcpInfo or ScanResult is missing, or when the API
 * level is below what its getter needs. toContentValues writes every WifiField constant in
 * declaration order.
 */
package app.cell.scan;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import app.measurement.MeasurementResult;
import app.core.common.collect.base.data.wifi.DhcpInfoReader;
import app.core.common.collect.base.data.wifi.WifiInfoReader;
import app.measurement.FetchStatus;
import app.cache.store.MetricField;
import app.net.detect.StringUtils;
import app.util2.AppContext;
import java.util.concurrent.TimeUnit;

public class WifiResult implements MeasurementResult {

  public enum WifiField implements MetricField {
    /**
     * The number is what getVersionAdded returns; the class is the type of the value stored for
     * the constant.
     */
    WF_BSSID(3000000, String.class),
    WF_FREQ(3000000, Integer.class),
    WF_SSID(3000000, String.class),
    WF_HIDDEN_SSID(3000000, Boolean.class),
    WF_LINK_SPD(3000000, Integer.class),
    WF_RSSI(3000000, Integer.class),
    WF_MAC_ADDRESS(3000000, String.class),
    WF_IP(3000000, Integer.class),
    WF_SUPPLICANT_STATE(3000000, String.class),
    DHCP_DNS1(3000000, Integer.class),
    DHCP_DNS2(3000000, Integer.class),
    DHCP_GATEWAY(3000000, Integer.class),
    DHCP_IP(3000000, Integer.class),
    DHCP_LEASE_DUR(3000000, Integer.class),
    DHCP_NETMASK(3000000, Integer.class),
    DHCP_SERVER_ADDR(3000000, Integer.class),

    // scan result values
    WF_CAPABILITIES(3000000, String.class),
    WF_CENTER_FQ_0(3000000, Integer.class),
    WF_CENTER_FQ_1(3000000, Integer.class),
    WF_CHANNEL_WD(3000000, Integer.class),
    WF_FQ(3000000, Integer.class),
    WF_80211MC(3000000, Boolean.class),
    WF_PASSPOINT(3000000, Boolean.class),
    WF_LEVEL(3000000, Integer.class),
    WF_OPERATOR_NAME(3000000, String.class),
    WF_VENUE_NAME(3000000, String.class),

    // derived. set to now - ScanResult.timestamp
    WF_SCAN_AGE(3020000, Long.class);

    public final int version;

    public final Class type;

    WifiField(final int version, final Class clazz) {
      this.version = version;
      this.type = clazz;
    }

    @Override public String getName() {
      return this.name();
    }

    @Override public Class getType() {
      return this.type;
    }

    @Override public int getVersionAdded() {
      return this.version;
    }
  }

  /**
   * Source of WifiInfo and ScanResult; getValue dereferences it without a check for every Wi-Fi
   * and scan field, so it must be set first.
   */
  public WifiInfoReader wifiInfoReader;

  /**
   * Source of DhcpInfo, needed only by the DHCP_ fields.
   */
  public DhcpInfoReader dhcpInfoReader;

  @Override public FetchStatus getFetchStatus() {
    // Always EMPTY, whatever the readers return.
    return FetchStatus.EMPTY;
  }

  /**
   * Gets various metric fields for Wifi Information.
   *
   * @param field The requested field.
   * @return The readings.
   */
  @TargetApi(Build.VERSION_CODES.M) public Object getValue(final MetricField field) {
    Object obj;
    // Any MetricField that is not a WifiField makes this cast throw ClassCastException. Each case
    // fetches its source again rather than sharing one read.
    switch ((WifiField) field) {
      case WF_BSSID:
        final WifiInfo wi = wifiInfoReader.getWifiInfo();
        obj = wi != null ? wi.getBSSID() : null;
        break;
      case WF_FREQ:
        final WifiInfo wifiInfo7 = wifiInfoReader.getWifiInfo();
        // getFrequency needs API 21, so older devices store null even while connected.
        obj = wifiInfo7 != null && Build.VERSION.SDK_INT >= 21 ? wifiInfo7.getFrequency() : null;
        break;
      case WF_SSID:
        final WifiInfo wifiInfo = wifiInfoReader.getWifiInfo();
        obj = wifiInfo != null ? wifiInfo.getSSID() : null;
        // The SSID, null when there is no WifiInfo, goes through StringUtils.orEmpty before it is
        // stored.
        obj = StringUtils.orEmpty((String) obj);
        break;
      case WF_HIDDEN_SSID:
        final WifiInfo wifiInfo1 = wifiInfoReader.getWifiInfo();
        obj = wifiInfo1 != null ? wifiInfo1.getHiddenSSID() : null;
        break;
      case WF_LINK_SPD:
        final WifiInfo wifiInfo2 = wifiInfoReader.getWifiInfo();
        obj = wifiInfo2 != null ? wifiInfo2.getLinkSpeed() : null;
        break;
      case WF_RSSI:
        final WifiInfo wifiInfo3 = wifiInfoReader.getWifiInfo();
        obj = wifiInfo3 != null ? wifiInfo3.getRssi() : null;
        break;
      case WF_MAC_ADDRESS:
        final WifiInfo wifiInfo4 = wifiInfoReader.getWifiInfo();
        obj = wifiInfo4 != null ? wifiInfo4.getMacAddress() : null;
        break;
      case WF_IP:
        final WifiInfo wifiInfo5 = wifiInfoReader.getWifiInfo();
        obj = wifiInfo5 != null ? wifiInfo5.getIpAddress() : null;
        break;
      case WF_SUPPLICANT_STATE:
        final WifiInfo wifiInfo6 = wifiInfoReader.getWifiInfo();
        // The supplicant state is stored by its enum name.
        obj = wifiInfo6 != null ? wifiInfo6.getSupplicantState().toString() : null;
        break;

      case DHCP_DNS1:
        final DhcpInfo dhcpInfo = dhcpInfoReader.getDhcpInfo();
        // DhcpInfo values are plain ints and are stored unchanged.
        obj = dhcpInfo != null ? dhcpInfo.dns1 : null;
        break;
      case DHCP_DNS2:
        final DhcpInfo dhcpInfo1 = dhcpInfoReader.getDhcpInfo();
        obj = dhcpInfo1 != null ? dhcpInfo1.dns2 : null;
        break;
      case DHCP_GATEWAY:
        final DhcpInfo dhcpInfo2 = dhcpInfoReader.getDhcpInfo();
        obj = dhcpInfo2 != null ? dhcpInfo2.gateway : null;
        break;
      case DHCP_IP:
        final DhcpInfo dhcpInfo3 = dhcpInfoReader.getDhcpInfo();
        obj = dhcpInfo3 != null ? dhcpInfo3.ipAddress : null;
        break;
      case DHCP_LEASE_DUR:
        final DhcpInfo dhcpInfo4 = dhcpInfoReader.getDhcpInfo();
        obj = dhcpInfo4 != null ? dhcpInfo4.leaseDuration : null;
        break;
      case DHCP_NETMASK:
        final DhcpInfo dhcpInfo5 = dhcpInfoReader.getDhcpInfo();
        obj = dhcpInfo5 != null ? dhcpInfo5.netmask : null;
        break;
      case DHCP_SERVER_ADDR:
        final DhcpInfo dhcpInfo6 = dhcpInfoReader.getDhcpInfo();
        obj = dhcpInfo6 != null ? dhcpInfo6.serverAddress : null;
        break;

      // scan result values
      case WF_CAPABILITIES:
        // Scan fields come from the reader's ScanResult; capabilities has no API check, while the
        // other scan fields need API 23.
        final ScanResult scanResult = wifiInfoReader.getScanResult();
        obj = scanResult != null ? scanResult.capabilities : null;
        break;
      case WF_CENTER_FQ_0:
        final ScanResult scanResult1 = wifiInfoReader.getScanResult();
        obj = scanResult1 != null && Build.VERSION.SDK_INT >= 23 ? scanResult1.centerFreq0 : null;
        break;
      case WF_CENTER_FQ_1:
        final ScanResult scanResult2 = wifiInfoReader.getScanResult();
        obj = scanResult2 != null && Build.VERSION.SDK_INT >= 23 ? scanResult2.centerFreq1 : null;
        break;
      case WF_CHANNEL_WD:
        final ScanResult scanResult3 = wifiInfoReader.getScanResult();
        obj = scanResult3 != null && Build.VERSION.SDK_INT >= 23 ? scanResult3.channelWidth : null;
        break;

      case WF_FQ:
        final ScanResult scanResult4 = wifiInfoReader.getScanResult();
        obj = scanResult4 != null && Build.VERSION.SDK_INT >= 23 ? scanResult4.frequency : null;
        break;
      case WF_80211MC:
        final ScanResult scanResult5 = wifiInfoReader.getScanResult();
        obj = scanResult5 != null && Build.VERSION.SDK_INT >= 23
            ? scanResult5.is80211mcResponder() : null;
        break;
      case WF_PASSPOINT:
        final ScanResult scanResult6 = wifiInfoReader.getScanResult();
        obj = scanResult6 != null && Build.VERSION.SDK_INT >= 23
            ? scanResult6.isPasspointNetwork() : null;
        break;
      case WF_LEVEL:
        if (wifiInfoReader.getWifiInfo() != null) {
          final WifiInfo wifiInfo8 = wifiInfoReader.getWifiInfo();
          final Integer rssi = wifiInfo8 != null ? wifiInfo8.getRssi() : null;
          // calculateSignalLevel buckets the RSSI into 5 levels, 0 to 4; a very weak reading such
          // as -100 dBm gives 0.
          obj = WifiManager.calculateSignalLevel(rssi, 5);
        } else {
          obj = null;
        }
        break;
      case WF_OPERATOR_NAME:
        final ScanResult scanResult7 = wifiInfoReader.getScanResult();
        obj = scanResult7 != null && Build.VERSION.SDK_INT >= 23
            ? scanResult7.operatorFriendlyName.toString() : null;
        break;
      case WF_VENUE_NAME:
        final ScanResult scanResult8 = wifiInfoReader.getScanResult();
        obj = scanResult8 != null && Build.VERSION.SDK_INT >= 23
            ? scanResult8.venueName.toString() : null;
        break;

      case WF_SCAN_AGE:
        final ScanResult scanResult9 = wifiInfoReader.getScanResult();
        if (scanResult9 != null && Build.VERSION.SDK_INT >= 17) {
          // current time since boot in microseconds, the unit of ScanResult.timestamp
          final long now = Build.VERSION.SDK_INT >= 17
              ? TimeUnit.MICROSECONDS.convert(SystemClock.elapsedRealtimeNanos(),
                  TimeUnit.NANOSECONDS)
              : TimeUnit.MICROSECONDS.convert(SystemClock.elapsedRealtime(),
                  TimeUnit.MILLISECONDS);
          // With now at 5,000,000 µs since boot and a timestamp of 3,000,000 µs, the stored age is
          // 2,000,000 µs, meaning the result was last seen 2 seconds ago.
          obj = now - scanResult9.timestamp;
        } else {
          obj = null;
        }
        break;

      default:
        // Java needs this for obj to be definitely assigned; every current constant has its own
        // case.
        obj = null;
    }
    return obj;
  }

  @Override public ContentValues toContentValues(final ContentValues vals) {
    for (final WifiField field : WifiField.values()) {
      // Fields are read one at a time, so a connection change during the loop can mix values from
      // before and after it.
      AppContext.putValue(vals, field.getName(), getValue(field));
    }
    return vals;
  }
}

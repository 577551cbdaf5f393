package device.report.probe;

/**
 * The connected Wi-Fi network and its scan entry; null when unknown on this device or API level.
 */
public interface WifiState {
    String getSsid();

    String getBssid();

    Integer getRssi();

    Integer getLinkSpeed();

    Integer getConnectionFrequency();

    Integer getIpAddress();

    String getMacAddress();

    String getSupplicantState();

    Integer getSignalLevel();

    Boolean isHiddenSsid();

    Boolean is80211mcResponder();

    Boolean isPasspointNetwork();

    Integer getScanFrequency();

    Integer getCenterFreq0();

    Integer getCenterFreq1();

    String getCapabilities();

    Integer getScanChannelWidth();

    String getVenueName();

    String getOperatorFriendlyName();

    Long getTimestampAge();

    Boolean isWifiEnabled();
}

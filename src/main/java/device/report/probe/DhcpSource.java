package device.report.probe;

/**
 * The Wi-Fi network's DHCP lease, addresses as the raw ints DhcpInfo holds; null when withheld.
 */
public interface DhcpSource {
    Integer getLeaseDuration();

    Integer getGateway();

    Integer getDns2();

    Integer getIpAddress();

    Integer getDns1();

    Integer getNetmask();

    Integer getServerAddress();
}

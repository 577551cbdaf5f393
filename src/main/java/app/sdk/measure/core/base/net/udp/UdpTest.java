package app.sdk.measure.core.base.net.udp;

import org.json.JSONObject;

/**
 * One UDP echo test of the remote config (config.udp.tests): which server to send to, how many
 * packets of which size at which rate, and how many echoes the server returns per packet.
 */
public class UdpTest {
    public String testName;
    public String host;
    public int remotePort;
    public int localPort;
    public int packetCount;
    public int payloadSize;
    public int targetSendKbps;
    public int echoFactor;
    public long timeoutMs;
    /**
     * Whether packets are sent at offsets spread over each send interval (udp.packet_sending_offset_enabled).
     */
    public boolean packetSendingOffsetEnabled;

    protected UdpTest() {
    }

    public UdpTest(JSONObject json, boolean packetSendingOffsetEnabled) {
        this.testName = json.optString("test_name", "");
        this.host = json.optString("host", "");
        this.remotePort = json.optInt("remote_port", 0);
        this.localPort = json.optInt("local_port", 0);
        this.packetCount = json.optInt("packet_count", 0);
        this.payloadSize = json.optInt("payload_size", 0);
        this.targetSendKbps = json.optInt("target_send_kbps", 0);
        this.echoFactor = json.optInt("echo_factor", 1);
        this.timeoutMs = json.optLong("timeout_ms", 10000L);
        this.packetSendingOffsetEnabled = packetSendingOffsetEnabled;
    }
}

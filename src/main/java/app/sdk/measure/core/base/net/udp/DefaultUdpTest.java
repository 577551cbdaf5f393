package app.sdk.measure.core.base.net.udp;

/**
 * The UDP test used when the remote config lists none: no server, no packets, so a run only
 * records that nothing could be sent.
 */
public class DefaultUdpTest extends UdpTest {
    public DefaultUdpTest() {
        this.testName = "default";
        this.host = "";
        this.echoFactor = 1;
        this.timeoutMs = 10000L;
        this.packetSendingOffsetEnabled = true;
    }
}

package sdk.core.engine.common.api.test.udp;

/**
 * The finished UDP echo test as stored in the udp table (UdpValues). Times are comma-separated
 * microseconds since the test start, -1 for a packet never sent or an echo never received.
 */
public class UdpResult {
  public final String testName;
  public final float echoFactor;
  public final int payloadSize;
  public final int packetsSent;
  public final int targetSendKbps;
  public final String providerName;
  public final String host;
  public final String ip;
  public final String sentTimes;
  public final String receivedTimes;
  public final String traffic;
  public final boolean networkChanged;
  public final String events;

  public UdpResult(Builder builder) {
    testName = builder.testName;
    echoFactor = builder.echoFactor;
    payloadSize = builder.payloadSize;
    packetsSent = builder.packetsSent;
    targetSendKbps = builder.targetSendKbps;
    providerName = builder.providerName;
    host = builder.host;
    ip = builder.ip;
    sentTimes = builder.sentTimes;
    receivedTimes = builder.receivedTimes;
    traffic = builder.traffic;
    networkChanged = builder.networkChanged;
    events = builder.events;
  }

  public static class Builder {
    public String testName;
    public float echoFactor;
    public int payloadSize;
    public int packetsSent;
    public int targetSendKbps;
    public String providerName;
    public String host;
    public String ip;
    public String sentTimes;
    public String receivedTimes;
    public String traffic;
    public boolean networkChanged;
    public String events;
  }
}

package sdk.core.engine.common.api.test.udp;

import app.sdk.measure.core.base.net.udp.UdpTest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * Reads one echoed datagram at a time from the connected channel, counts its bytes and hands its
 * sequence number and arrival time to the callback. The packet layout is the one SendLoop writes:
 * 4 bytes session id, 4 bytes sequence number (big-endian), then padding up to payloadSize.
 */
public class PacketHandler {
  public final UdpTest config;
  public final DatagramChannel channel;
  public final UdpCore.PacketCallback callback;
  public final UdpCore.TrafficCounter trafficCounter;
  private final ByteBuffer buffer;

  public PacketHandler(UdpTest config, DatagramChannel channel, UdpCore.PacketCallback callback,
      UdpCore.TrafficCounter trafficCounter) {
    this.config = config;
    this.channel = channel;
    this.callback = callback;
    this.trafficCounter = trafficCounter;
    // Room for the largest packet the sender writes, plus slack for a longer echo.
    buffer = ByteBuffer.allocate(SendLoop.packetLength(config) + 1024);
  }

  /**
   * Blocks until a datagram arrives; throws once the channel is closed (stop or timeout).
   */
  public void receive(long startTime) throws IOException {
    buffer.clear();
    int length = channel.read(buffer);
    long elapsedNanos = UdpCore.now() - startTime;
    trafficCounter.addReceived(length);
    if (length < SendLoop.HEADER_SIZE) {
      return;
    }
    buffer.flip();
    buffer.getInt();
    int sequence = buffer.getInt();
    callback.onPacket(sequence, elapsedNanos);
  }
}

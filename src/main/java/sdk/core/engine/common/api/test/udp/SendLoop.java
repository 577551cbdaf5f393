package sdk.core.engine.common.api.test.udp;

import app.sdk.measure.core.base.net.udp.UdpTest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;

/**
 * Sends packetCount packets of payloadSize bytes at targetSendKbps and records each send time in
 * core.sentTimes; then counts down the core's latch. With packetSendingOffsetEnabled each packet
 * is due at its fixed offset from the start (i * interval), so a late send does not delay the
 * rest; otherwise the sender waits one interval after each send. A rate of 0 sends back-to-back.
 */
public class SendLoop implements Runnable {
  /** Session id (4 bytes) and sequence number (4 bytes). */
  public static final int HEADER_SIZE = 8;

  public final UdpCore core;
  public final DatagramChannel channel;
  public final byte[] sessionId;
  public final long startTime;

  public SendLoop(UdpCore core, DatagramChannel channel, byte[] sessionId, long startTime) {
    this.core = core;
    this.channel = channel;
    this.sessionId = sessionId;
    this.startTime = startTime;
  }

  public static int packetLength(UdpTest config) {
    return Math.max(config.payloadSize, HEADER_SIZE);
  }

  @Override
  public void run() {
    UdpTest config = core.config;
    int length = packetLength(config);
    // kbps = 1000 bits per second, so one packet takes length * 8 / kbps milliseconds.
    long intervalNanos = config.targetSendKbps > 0
        ? length * 8L * 1000000L / config.targetSendKbps : 0L;
    ByteBuffer packet = ByteBuffer.allocate(length);
    long nextSend = startTime;
    try {
      for (int i = 0; i < config.packetCount && core.running.get(); i++) {
        long wait = nextSend - UdpCore.now();
        if (wait > 0) {
          Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
        }
        packet.clear();
        packet.put(sessionId);
        packet.putInt(i);
        packet.position(0);
        int sent = channel.write(packet);
        core.sentTimes[i] = (UdpCore.now() - startTime) / 1000L;
        core.trafficCounter.addSent(sent);
        nextSend = config.packetSendingOffsetEnabled
            ? startTime + (i + 1) * intervalNanos : UdpCore.now() + intervalNanos;
      }
      core.logEvent("SEND_DONE");
    } catch (ClosedChannelException e) {
      // Closed by the timeout or a stop: the packets not yet sent stay -1.
    } catch (IOException e) {
      core.eventLog.addException(e, core.getState());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } finally {
      core.latch.countDown();
    }
  }
}

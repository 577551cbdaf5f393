package sdk.core.engine.common.api.test.udp;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;

/**
 * Receives echoes until every expected one (packetCount * echoFactor) has arrived, the test is
 * stopped, or the channel is closed by the timeout; then counts down the core's latch.
 */
public class ReceiveLoop implements Runnable {
  public final UdpCore core;
  public final PacketHandler packetHandler;
  public final long startTime;

  public ReceiveLoop(UdpCore core, PacketHandler packetHandler, long startTime) {
    this.core = core;
    this.packetHandler = packetHandler;
    this.startTime = startTime;
  }

  @Override
  public void run() {
    try {
      int expected = core.receivedTimes.length;
      while (core.running.get() && core.receivedCount < expected) {
        packetHandler.receive(startTime);
      }
      core.logEvent("RECEIVE_DONE");
    } catch (ClosedChannelException e) {
      // Closed by the timeout or a stop: the echoes not yet received stay -1.
    } catch (IOException e) {
      core.eventLog.addException(e, core.getState());
    } finally {
      core.latch.countDown();
    }
  }
}

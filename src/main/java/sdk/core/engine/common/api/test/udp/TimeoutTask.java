package sdk.core.engine.common.api.test.udp;

/**
 * Ends a UDP test that runs past its configured timeout: it takes the running flag, so the
 * measurement does not clean up a second time, closes the channel (which wakes the blocked
 * receive loop and fails the send loop) and unregisters the network receiver.
 */
public class TimeoutTask implements Runnable {
  public final UdpCore core;
  public final UdpCore.EventLog eventLog;

  public TimeoutTask(UdpCore core, UdpCore.EventLog eventLog) {
    this.core = core;
    this.eventLog = eventLog;
  }

  @Override
  public void run() {
    if (core.running.getAndSet(false)) {
      eventLog.addEvent("TIMEOUT", core.getState());
      try {
        if (core.channel != null) {
          core.channel.close();
        }
      } catch (Exception e) {
        eventLog.addException(e, core.getState());
      }
      core.networkChangeReceiver.unregister();
    }
  }
}

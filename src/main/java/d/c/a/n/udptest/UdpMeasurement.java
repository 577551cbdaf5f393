/*
 * Runs one UDP send-and-echo test on a UdpCore and reports it as a UdpValues result. perform
 * resets the core's timing arrays and event log, starts a timeout timer, and opens and connects a
 * datagram channel. It then starts a receive thread and a send thread and blocks until the core's
 * latch reaches zero. Afterwards it releases the channel, timer and network receiver, copies the
 * configuration and recorded times into a UdpResult, stores it in result and calls notifyFinish on
 * the calling thread. The core's listener links back to this object, so the result lands here.
 */
package d.c.a.n.udptest;

import android.content.Context;
import android.net.ConnectivityManager;

import app.util2.AppContext;
import app.config2.AppConfig;
import app.telemetry.storage.DeviceInfo;
import app.telemetry.storage.TelephonyAccess;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.permission.PermissionHelper;
import app.cache.store.NetworkMonitor;
import sdk.core.engine.common.api.network.ScheduledTimer;
import app.network.DefaultTaskRunner;
import app.measurement.MeasurementResult;
import app.sdk.measure.core.base.net.udp.UdpTest;
import sdk.core.engine.common.api.test.udp.PacketHandler;
import sdk.core.engine.common.api.test.udp.ReceiveLoop;
import sdk.core.engine.common.api.test.udp.SendLoop;
import sdk.core.engine.common.api.test.udp.TimeoutTask;
import sdk.core.engine.common.api.test.udp.UdpCore;
import sdk.core.engine.common.api.test.udp.UdpResult;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class UdpMeasurement extends FinishNotifier implements ResultTask {
  public transient UdpCore core;
  public transient UdpValues result;

  public UdpMeasurement(UdpCore core) {
    this.core = core;
    result = new UdpValues();
    this.core.listener = new UdpMeasurementListener(this);
  }

  /**
   * Builds its own core from a DefaultTaskRunner, a fresh NetworkMonitor and a test configuration
   * picked at random by AppConfig.
   */
  public UdpMeasurement() {
    super();
    DefaultTaskRunner telephonyRunner = new DefaultTaskRunner(
        ((TelephonyAccess) DeviceInfo.PROVIDER).getDefaultManager(AppContext.appContext));

    NetworkMonitor connectivityMonitor = new NetworkMonitor(PermissionHelper.PermissionRegistry.INSTANCE,
        (ConnectivityManager) AppContext.appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE));
    UdpTest udpConfig = AppConfig.getInstance().pickRandomTest();
    core = new UdpCore(telephonyRunner, connectivityMonitor, udpConfig);
    result = new UdpValues();
    core.listener = new UdpMeasurementListener(this);
  }

  @Override
  public int getTimeRequired() {
    // -1 gives no fixed duration; UdpTestInstruction.getTimeRequired takes the maximum of this and
    // the ping step's value.
    return -1;
  }

  @Override
  public MeasurementType getType() {
    return MeasurementType.UDP;
  }

  @Override
  public void perform(MeasurementInstruction instruction) {
    UdpCore core = this.core;
    Context context = AppContext.appContext;
    // getAndSet makes each run exclusive per core: a call made while another run is active returns
    // at once, without notifying finish listeners.
    if (!core.running.getAndSet(true)) {
      UdpTest config = core.config;
      int packetCount = config.packetCount;
      long[] sentTimes = core.sentTimes = new long[packetCount];
      // One slot per expected echo, e.g. 100 packets with an echo factor of 2 give 200 receive
      // slots; -1 marks a slot with no timestamp.
      core.receivedTimes = new long[packetCount * config.echoFactor];
      Arrays.fill(sentTimes, -1L);
      Arrays.fill(core.receivedTimes, -1L);
      core.eventLog.clear();
      core.networkChangeReceiver.register(context);
      core.networkChanged = false;
      TimeoutTask timeoutTask = new TimeoutTask(core, core.eventLog);
      (core.timer = new ScheduledTimer(core.timeout, timeoutTask)).start();
      // Recreated for each run because a CountDownLatch cannot be reset.
      core.latch = new CountDownLatch(2);
      String hostAddress;
      try {
        core.channel = DatagramChannel.open();
        InetSocketAddress localAddress = new InetSocketAddress(core.config.localPort);
        DatagramSocket socket = core.channel.socket();
        // A receive buffer of 524288 bytes, i.e. 512 KiB, is requested before binding to the
        // configured local port.
        socket.setReceiveBufferSize(524288);
        socket.getSoTimeout();
        socket.bind(localAddress);
        InetAddress remoteHost = InetAddress.getByName(core.config.host);
        hostAddress = remoteHost.getHostAddress();
        InetSocketAddress remoteAddress = new InetSocketAddress(remoteHost, core.config.remotePort);
        core.channel.connect(remoteAddress);
      } catch (IOException e) {
        core.eventLog.addException(e, core.getState());
        // An empty address is recorded when opening, binding, resolving or connecting fails, and
        // the failure goes to the event log.
        hostAddress = "";
      }
      core.ipAddress = hostAddress;
      DatagramChannel channel = core.channel;
      // A connected channel reports a remote address; without one, neither worker thread is
      // started and the latch is not awaited.
      if (channel != null && channel.socket().getInetAddress() != null) {
        byte[] sessionId = new byte[4];
        // Four random bytes identify this session and are handed to the send loop.
        new Random().nextBytes(sessionId);
        core.startTime = AppContext.getElapsedRealtimeNanos();
        core.logEvent("START");
        DatagramChannel receiveChannel = core.channel;
        // Both loops get the same start time as their reference.
        long receiveStartTime = core.startTime;
        PacketHandler packetHandler = new PacketHandler(core.config, receiveChannel,
            core.new PacketCallback(), core.trafficCounter);
        new Thread(new ReceiveLoop(core, packetHandler, receiveStartTime)).start();
        DatagramChannel sendChannel = core.channel;
        long sendStartTime = core.startTime;
        new Thread(new SendLoop(core, sendChannel, sessionId, sendStartTime)).start();
        // Wait until both worker threads have counted down.
        try {
          core.latch.await();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      } else {
        core.logEvent("INVALID_DATAGRAM_CHANNEL");
      }
      // Release the socket, timer and receiver unless the test was stopped elsewhere.
      if (core.running.getAndSet(false)) {
        try {
          if (core.channel != null) {
            core.channel.close();
            core.channel.socket().close();
          }
        } catch (IOException e) {
        }
        ScheduledTimer timer = core.timer;
        if (timer != null) {
          timer.cancel();
        }
        core.networkChangeReceiver.unregister();
      }
      core.logEvent("STOP");
      UdpResult.Builder builder = new UdpResult.Builder();
      String events = core.eventLog.getEvents();
      UdpTest finishedConfig = core.config;
      builder.testName = finishedConfig.testName;
      builder.echoFactor = finishedConfig.echoFactor;
      builder.payloadSize = finishedConfig.payloadSize;
      // packetsSent records the configured packet count, not a count of packets actually sent.
      builder.packetsSent = finishedConfig.packetCount;
      builder.targetSendKbps = finishedConfig.targetSendKbps;
      builder.host = finishedConfig.host;
      builder.providerName = core.telephonyReader.operator();
      builder.traffic = core.trafficCounter.toString();
      builder.ip = core.ipAddress;
      builder.sentTimes = core.formatTimes(core.sentTimes);
      builder.receivedTimes = core.formatTimes(core.receivedTimes);
      builder.networkChanged = core.networkChanged;
      builder.events = events;
      UdpResult udpResult = new UdpResult(builder);
      // Goes through the listener's owner, which both constructors set to this object unless
      // core.listener is replaced elsewhere.
      UdpMeasurementListener listener = (UdpMeasurementListener) core.listener;
      UdpMeasurement owner = listener.owner;
      owner.result.udpResult = udpResult;
      owner.notifyFinish();
    }
  }

  @Override
  public MeasurementResult retrieveResult() {
    return result;
  }
}

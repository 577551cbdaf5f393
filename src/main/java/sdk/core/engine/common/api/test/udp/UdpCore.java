package sdk.core.engine.common.api.test.udp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.cache.store.NetworkMonitor;
import app.network.NetworkListener;
import app.sdk.measure.core.base.net.udp.UdpTest;
import app.util2.AppContext;
import sdk.core.engine.common.api.network.ScheduledTimer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.channels.DatagramChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * State of one UDP echo test run, shared by UdpMeasurement (which drives it), the send and
 * receive loops and the timeout task. Times are elapsed-realtime nanoseconds; the stored send and
 * receive times are microseconds since startTime.
 */
public class UdpCore {
  public final NetworkListener telephonyReader;
  public final NetworkMonitor networkMonitor;
  public final UdpTest config;
  public final long timeout;

  public CoreListener listener;
  public final AtomicBoolean running = new AtomicBoolean(false);
  public long[] sentTimes;
  public long[] receivedTimes;
  /** Echoes recorded in receivedTimes so far; written by the receive thread only. */
  public volatile int receivedCount;
  public final EventLog eventLog = new EventLog();
  public final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
  public volatile boolean networkChanged;
  public ScheduledTimer timer;
  public CountDownLatch latch;
  public DatagramChannel channel;
  public String ipAddress;
  public long startTime;
  public final TrafficCounter trafficCounter = new TrafficCounter();

  public UdpCore(NetworkListener telephonyReader, NetworkMonitor networkMonitor, UdpTest config) {
    this.telephonyReader = telephonyReader;
    this.networkMonitor = networkMonitor;
    this.config = config;
    this.timeout = config.timeoutMs;
  }

  public static long now() {
    return AppContext.getElapsedRealtimeNanos();
  }

  public void logEvent(String name) {
    eventLog.addEvent(name, getState());
  }

  /** The connection the test runs on: "WIFI", "MOBILE:<network type>", or "NONE". */
  public String getState() {
    NetworkInfo info = networkMonitor.activeNetwork();
    if (info == null) {
      return "NONE";
    }
    String state = info.getTypeName();
    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
      state = state + ":" + networkMonitor.getConnectionState(telephonyReader.telephonyManager);
    }
    return state;
  }

  /** Comma-separated values, -1 left as is. */
  public String formatTimes(long[] times) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < times.length; i++) {
      if (i > 0) {
        builder.append(',');
      }
      builder.append(times[i]);
    }
    return builder.toString();
  }

  /** Marker for whoever owns the core (UdpMeasurementListener links it to its measurement). */
  public interface CoreListener {
  }

  /**
   * Records an echo in the first free one of its packet's echoFactor slots; echoes of unknown
   * packets and extra echoes are dropped.
   */
  public class PacketCallback {
    public void onPacket(int sequence, long elapsedNanos) {
      int echoFactor = config.echoFactor;
      if (sequence < 0 || sequence >= config.packetCount) {
        return;
      }
      for (int slot = sequence * echoFactor; slot < (sequence + 1) * echoFactor; slot++) {
        if (receivedTimes[slot] == -1L) {
          receivedTimes[slot] = elapsedNanos / 1000L;
          receivedCount++;
          return;
        }
      }
    }
  }

  /** Bytes and packets the test itself sent and received; stored as "sent_bytes,received_bytes". */
  public static class TrafficCounter {
    public final AtomicLong sentBytes = new AtomicLong();
    public final AtomicLong receivedBytes = new AtomicLong();

    public void addSent(int bytes) {
      sentBytes.addAndGet(bytes);
    }

    public void addReceived(int bytes) {
      receivedBytes.addAndGet(bytes);
    }

    @Override
    public String toString() {
      return sentBytes.get() + "," + receivedBytes.get();
    }
  }

  /** Events of one run as a JSON array of {"name", "time" (elapsed ms), "state"[, "message"]}. */
  public static class EventLog {
    private JSONArray events = new JSONArray();

    public synchronized void clear() {
      events = new JSONArray();
    }

    public synchronized void addEvent(String name, String state) {
      add(name, state, null);
    }

    public synchronized void addException(Exception e, String state) {
      add("EXCEPTION", state, e.toString());
    }

    private void add(String name, String state, String message) {
      try {
        JSONObject event = new JSONObject();
        event.put("name", name);
        event.put("time", now() / 1000000L);
        event.put("state", state);
        if (message != null) {
          event.put("message", message);
        }
        events.put(event);
      } catch (JSONException e) {
      }
    }

    public synchronized String getEvents() {
      return events.toString();
    }
  }

  /**
   * Notes when the connection type changes while the test runs. The sticky broadcast delivered on
   * registration is the current state, not a change, and is skipped.
   */
  public class NetworkChangeReceiver extends BroadcastReceiver {
    private Context context;
    private int initialType;

    public synchronized void register(Context context) {
      this.context = context;
      initialType = networkMonitor.getConnectionType();
      context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unregister() {
      if (context != null) {
        try {
          context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
        }
        context = null;
      }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (isInitialStickyBroadcast()) {
        return;
      }
      if (networkMonitor.getConnectionType() != initialType) {
        networkChanged = true;
        logEvent("NETWORK_CHANGED");
      }
    }
  }
}

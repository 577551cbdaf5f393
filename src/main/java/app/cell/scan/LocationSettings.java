/*
 * Holds three location flags, all false until set, with a toString that prints each for debug
 * output; AtomicBoolean lets each be read and set from different threads without locking.
 */
package app.cell.scan;

import app.text.DebugLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationSettings {

  public AtomicBoolean locationEnabled = new AtomicBoolean(false);

  public AtomicBoolean gpsUsable = new AtomicBoolean(false);

  public AtomicBoolean networkUsable = new AtomicBoolean(false);

  @Override public String toString() {
    final StringBuilder sb = DebugLog.builder("LocationSettings{, mLocationEnabled=");
    sb.append(locationEnabled);
    sb.append(", mIsGpsUsable=").append(gpsUsable);
    sb.append(", mIsNetworkUsable=").append(networkUsable);
    sb.append('}');
    return sb.toString();
  }
}

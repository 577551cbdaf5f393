/*
 * Polls the detector's provider every 300 ms until its thread is interrupted. It reports the first
 * reading once, then only readings whose type or subtype differ from the last one reported.
 */
package app.net.detect;

import app.util2.AppContext;

public class NetworkPollTask implements Runnable {
  public final NetworkDetector detector;

  public NetworkPollTask(NetworkDetector detector) {
    this.detector = detector;
  }

  @Override
  public void run() {
    NetworkTypeInfo current = detector.networkSource.getCurrentNetworkType();
    NetworkChangeListener listener = detector.listener;
    if (listener != null) {
      listener.onNetworkDetected(current);

    }
    while (!Thread.currentThread().isInterrupted()) {
      NetworkTypeInfo newN = detector.networkSource.getCurrentNetworkType();
      // A change in either field counts. For example, type 1 subtype 0 followed by type 0 subtype
      // 13 fires one callback, while repeated equal readings fire none.
      if (current.type != newN.type || current.subtype != newN.subtype) {
        // The listener is read again on each change, so a listener set on the detector while
        // polling is picked up.
        NetworkChangeListener listener2 = detector.listener;
        if (listener2 != null) {
          listener2.onNetworkChanged(newN);
        }
        current = newN;
      }
      AppContext.sleepSafely(300L);
    }
  }
}

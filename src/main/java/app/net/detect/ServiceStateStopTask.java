/*
 * Posted by stop to the handler thread to unregister the detector's phone state listener.
 */
package app.net.detect;

import android.telephony.TelephonyManager;

public class ServiceStateStopTask implements Runnable {
  public final ServiceStateDetector owner;
  public final TelephonyManager telephonyManager;

  public ServiceStateStopTask(ServiceStateDetector owner, TelephonyManager telephonyManager) {
    this.owner = owner;
    this.telephonyManager = telephonyManager;
  }

  @Override
  public void run() {
    if (this.telephonyManager != null) {
      // Mask 0 (LISTEN_NONE) removes all events for this listener. The listener object is kept for
      // later starts.
      this.telephonyManager.listen(this.owner.phoneStateListener, 0);

    }
  }
}

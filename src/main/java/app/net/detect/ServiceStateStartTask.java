/*
 * Runs on the detector's handler thread. It creates the phone state callback if none exists and
 * registers it for service state events.
 */
package app.net.detect;

import android.telephony.TelephonyManager;

public class ServiceStateStartTask implements Runnable {
  public final ServiceStateDetector owner;
  public final TelephonyManager telephonyManager;

  public ServiceStateStartTask(ServiceStateDetector owner, TelephonyManager telephonyManager) {
    this.owner = owner;
    this.telephonyManager = telephonyManager;
  }

  @Override
  public void run() {
    if (this.telephonyManager != null) {
      // The listener object is reused across starts, so the stop task unregisters the same object
      // that was registered.
      if (this.owner.phoneStateListener == null) {
        this.owner.phoneStateListener = new ServiceStateDetector.PhoneStateCallback(this.owner);
      }
      // Mask 1 is PhoneStateListener.LISTEN_SERVICE_STATE.
      this.telephonyManager.listen(this.owner.phoneStateListener, 1);

    }
  }
}

/*
 * Builds SimServiceStateDetector instances that share one generation source, passing on the
 * telephony manager, the allowClm flag and the identifier string.
 */
package app.net.detect;

import android.telephony.TelephonyManager;

import device.report.probe.NetworkGenerationSource;

public class ServiceStateDetectorFactory {

  public NetworkGenerationSource reporter;

  public ServiceStateDetectorFactory(NetworkGenerationSource reporter) {
    this.reporter = reporter;
  }

  public ServiceStateDetector createDetector(TelephonyManager telephonyManager, boolean allowClm, String imei) {
    return new SimServiceStateDetector(telephonyManager, allowClm, imei, reporter);
  }
}

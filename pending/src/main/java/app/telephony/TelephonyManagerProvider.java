/*
 * Supplies a TelephonyManager to TelephonyProvider callers by returning the instance already held
 * in the given TelephonyComponents. The constructor stores only that source. The network
 * environment, schedule and telephony configs, listener list and mask it receives are not kept.
 */
package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.config.ScheduleConfig;
import app.core.network.NetworkEnvironment;
import app.core.network.TelephonyProvider;
import app.data.telephony.CollectionListener;
import app.data.telephony.TelephonyComponents;
import app.data.telephony.TelephonyConfig;

import java.util.List;

public final class TelephonyManagerProvider implements TelephonyProvider {

  public final TelephonyComponents source;

  public TelephonyManagerProvider(TelephonyComponents source, NetworkEnvironment networkEnvironment,
      ScheduleConfig scheduleConfig, TelephonyConfig telephonyConfig,
      List<CollectionListener> collectionListener, int mask) {
    this.source = source;
  }

  @Override
  public TelephonyManager getTelephonyManager(Context context) {
    // The Context argument is not consulted, so every call returns the same instance for as long
    // as this provider lives.
    return this.source.telephonyManager;
  }
}

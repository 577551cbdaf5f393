/*
 * Supplies a TelephonyManager for a given Context.
 */
package app.net.detect;

import android.content.Context;
import android.telephony.TelephonyManager;

public interface TelephonyManagerProvider {
  TelephonyManager getTelephonyManager(Context ctx);
}

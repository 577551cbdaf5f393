/*
 * Network environment detector for API 22 and above. Its constructor accepts three collaborators
 * but keeps none of them.
 */
package app.net.detect;

import android.annotation.TargetApi;
import android.telephony.SubscriptionManager;

import app.cache.ClientProvider;
import app.device.state.ConnectionChecker;

@TargetApi(22)
public class SubscriptionDetector implements NetworkEnvironment {
  public SubscriptionDetector(SubscriptionManager subscriptionManager,
      ConnectionChecker environmentChecker, ClientProvider compat) {
  }
}

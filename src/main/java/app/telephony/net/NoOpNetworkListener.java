/*
 * A network registry whose four methods ignore their arguments, so registering or removing
 * callbacks and listeners has no effect.
 */
package app.telephony.net;

import app.connectivity.CallbackRegistry;
import app.storage.NetworkMonitor;

public final class NoOpNetworkListener implements CallbackRegistry {
  @Override public void registerCallback(NetworkMonitor.ConnectionCallback connectionCallback) {
  }

  @Override public void addListener(NetworkMonitor.ConnectivityListener connectivityListener) {
  }

  @Override public void removeListener(NetworkMonitor.ConnectivityListener connectivityListener) {
  }

  @Override public void unregisterCallback(NetworkMonitor.ConnectionCallback connectionCallback) {
  }
}

package app.telephony.net;

import app.connectivity.CallbackRegistry;
import app.storage.NetworkMonitor;

/**
 * Callback registry whose four hooks all do nothing, for use where network events are ignored.
 */
public final class NoOpNetworkListener implements CallbackRegistry {
  @Override public void onStart(NetworkMonitor.ConnectionCallback connectionCallback) {
  }

  @Override public void onSuccess(NetworkMonitor.ConnectivityListener connectivityListener) {
  }

  @Override public void onFailure(NetworkMonitor.ConnectivityListener connectivityListener) {
  }

  @Override public void onFinish(NetworkMonitor.ConnectionCallback connectionCallback) {
  }
}

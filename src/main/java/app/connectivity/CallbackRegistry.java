/*
 * Lets callers add and remove NetworkMonitor connectivity listeners and register or unregister
 * connection callbacks.
 */
package app.connectivity;

import app.storage.NetworkMonitor;

public interface CallbackRegistry {
    void addListener(NetworkMonitor.ConnectivityListener connectivityListener);

    void registerCallback(NetworkMonitor.ConnectionCallback connectionCallback);

    void removeListener(NetworkMonitor.ConnectivityListener connectivityListener);

    void unregisterCallback(NetworkMonitor.ConnectionCallback connectionCallback);
}

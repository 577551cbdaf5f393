/*
 * Declares queries for the current ConnectionState, connection flags, type and signal level, plus
 * add and remove for two observer interfaces.
 */
package app.storage;

import app.config.model.ConnectionState;

public interface NetworkMonitor {
    ConnectionState getActiveNetwork();

    ConnectionState getNetworkInfo();

    boolean isConnected();

    boolean isMetered();

    int getConnectionType();

    int getSignalLevel();

    void addCallback(ConnectionCallback callback);

    void addListener(ConnectivityListener listener);

    void removeListener(ConnectivityListener listener);

    void removeCallback(ConnectionCallback callback);

    /**
     * Neither observer method takes arguments, so an observer must read the new state through the
     * monitor's getters.
     */
    interface ConnectionCallback {
        void onConnectionChanged();
    }

    interface ConnectivityListener {
        void onConnectivityChanged();
    }
}

package app.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.model.ConnectionState;

/**
 * The device's connection from the ConnectivityManager: the active network is the Wi-Fi state, the
 * network info the cellular state. Each change of the default network reaches the listeners and
 * callbacks.
 */
public final class DeviceNetworkMonitor extends ConnectivityManager.NetworkCallback implements NetworkMonitor {
    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;
    private final List<ConnectionCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<ConnectivityListener> listeners = new CopyOnWriteArrayList<>();

    public DeviceNetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(this);
    }

    @Override
    public void onAvailable(Network network) {
        onChanged();
    }

    @Override
    public void onLost(Network network) {
        onChanged();
    }

    private void onChanged() {
        for (ConnectionCallback callback : callbacks) callback.onConnectionChanged();
        for (ConnectivityListener listener : listeners) listener.onConnectivityChanged();
    }

    private NetworkInfo info() {
        try {
            return connectivityManager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    private ConnectionState stateOf(int type) {
        NetworkInfo info = info();
        return info != null && info.getType() == type && info.isConnected()
                ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public ConnectionState getActiveNetwork() {
        return stateOf(ConnectivityManager.TYPE_WIFI);
    }

    @Override
    public ConnectionState getNetworkInfo() {
        return stateOf(ConnectivityManager.TYPE_MOBILE);
    }

    /** Whether the Wi-Fi radio is on, connected or not: what the Wi-Fi on and off triggers read. */
    @Override
    public boolean isConnected() {
        return wifiManager.isWifiEnabled();
    }

    @Override
    public boolean isMetered() {
        return connectivityManager.isActiveNetworkMetered();
    }

    @Override
    public int getConnectionType() {
        NetworkInfo info = info();
        return info != null ? info.getType() : -1;
    }

    /** The Wi-Fi signal level (0-4), -1 when it cannot be read. */
    @Override
    public int getSignalLevel() {
        try {
            return WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
        } catch (SecurityException e) {
            return -1;
        }
    }

    @Override
    public void addCallback(ConnectionCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void addListener(ConnectivityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void removeCallback(ConnectionCallback callback) {
        callbacks.remove(callback);
    }
}

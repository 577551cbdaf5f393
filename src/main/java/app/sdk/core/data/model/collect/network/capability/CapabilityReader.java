package app.sdk.core.data.model.collect.network.capability;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import app.cache.ClientProvider;
import app.permission.PermissionHelper;

/**
 * Reads the capabilities and transports of the active network for NetworkCapabilitiesData. Each
 * call reads them again. Null when the device API level is below the one the capability or
 * transport needs, without the network state permission, or when there is no active network.
 */
public class CapabilityReader {
    public final ConnectivityManager connectivityManager;
    public final PermissionHelper permissions;
    public final ClientProvider clientProvider;

    public CapabilityReader(ConnectivityManager connectivityManager, PermissionHelper permissions, ClientProvider clientProvider) {
        this.connectivityManager = connectivityManager;
        this.permissions = permissions;
        this.clientProvider = clientProvider;
    }

    public Boolean hasCapability(int minApi, int capability) {
        NetworkCapabilities capabilities = activeCapabilities(minApi);
        return capabilities == null ? null : capabilities.hasCapability(capability);
    }

    public Boolean hasTransport(int minApi, int transport) {
        NetworkCapabilities capabilities = activeCapabilities(minApi);
        return capabilities == null ? null : capabilities.hasTransport(transport);
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    public NetworkCapabilities activeCapabilities(int minApi) {
        if (Build.VERSION.SDK_INT < Math.max(minApi, 23) || connectivityManager == null
                || !permissions.hasNetworkState()) {
            return null;
        }
        Network network = connectivityManager.getActiveNetwork();
        return network == null ? null : connectivityManager.getNetworkCapabilities(network);
    }
}

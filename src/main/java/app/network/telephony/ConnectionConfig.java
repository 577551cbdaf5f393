/*
 * Immutable pair of a NetworkGenerationSource and a SettingsStore, the same two inputs
 * NetworkTypeResolver combines to obtain its connection code.
 */
package app.network.telephony;

import device.report.probe.NetworkGenerationSource;
import app.storage.SettingsStore;

public final class ConnectionConfig {

    public ConnectionConfig(NetworkGenerationSource connectionProvider, SettingsStore configuration) {
        this.connectionProvider = connectionProvider;
        this.configuration = configuration;
    }

    public final NetworkGenerationSource connectionProvider;
    public final SettingsStore configuration;
}

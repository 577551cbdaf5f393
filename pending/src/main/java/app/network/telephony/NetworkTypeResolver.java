/*
 * Turns an integer cell network type into a NetworkType, and lets a connection code from the
 * NetworkGenerationSource override it. mapCellType fetches the code on every call, using the SIM
 * state held by the CollectionListener and the network settings in the current SettingsStore
 * config. Each mapping therefore reflects the current state of both.
 */
package app.network.telephony;

import device.report.probe.NetworkGenerationSource;
import app.storage.SettingsStore;
import network.NetworkType;

public final class NetworkTypeResolver {

    public NetworkTypeResolver(CollectionListener collectionListener, NetworkGenerationSource networkGenerationSource, SettingsStore settingsStore) {
        this.simInfo = collectionListener;
        this.connectionProvider = networkGenerationSource;
        this.configuration = settingsStore;
    }

    public final NetworkType mapCellType(int networkTypePrimitive) {
        Integer connectionCode = getConnectionCode();
        NetworkGenerationSource.ConnectionState connected = NetworkGenerationSource.ConnectionState.CONNECTED;
        // code 3 means a connected 5G (NR) link regardless of the reported type
        if (connectionCode == null || connectionCode != 3) {
            NetworkType networkType;
            switch (networkTypePrimitive) {
                case 0:
                    networkType = NetworkType.UNKNOWN;
                    break;
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    networkType = NetworkType.TWO_G;
                    break;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    networkType = NetworkType.THREE_G;
                    break;
                case 13:
                case 19:
                    networkType = NetworkType.FOUR_G;
                    break;
                case 18:
                    networkType = NetworkType.IWLAN;
                    break;
                case 20:
                    networkType = NetworkType.FIVE_G;
                    break;
                // Values with no case of their own, such as 16, 17 or any negative value, map to
                // UNKNOWN just as 0 does.
                default:
                    networkType = NetworkType.UNKNOWN;
                    break;
            }
            return networkType;
        }
        return NetworkType.FIVE_G;
    }

    /**
     * Reads the config from the store on each call rather than keeping it. mapCellType treats a
     * null result as no override.
     */
    public final Integer getConnectionCode() {
        return this.connectionProvider.getConnectionCode(this.simInfo.simState, this.configuration.getConfig().networkSettings);
    }

    public final CollectionListener simInfo;
    public final NetworkGenerationSource connectionProvider;
    public final SettingsStore configuration;

}

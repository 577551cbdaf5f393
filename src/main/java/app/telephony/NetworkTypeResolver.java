package app.telephony;

import android.os.Build;
import android.telephony.TelephonyManager;

import app.cache.store.NetworkMonitor;
import device.report.probe.NetworkGenerationSource;
import network.NetworkType;

/**
 * The mobile network generation and the 5G (NR) state, read from the telephony manager on each
 * call.
 */
public final class NetworkTypeResolver {
    public final TelephonyManager telephony;
    public final NetworkMonitor networkMonitor;
    public final NetworkGenerationSource nrStateSource;

    public NetworkTypeResolver(TelephonyManager telephony, NetworkMonitor networkMonitor,
            NetworkGenerationSource nrStateSource) {
        this.telephony = telephony;
        this.networkMonitor = networkMonitor;
        this.nrStateSource = nrStateSource;
    }

    /** The NR state code of the service state (3 = connected), or null when it is not known. */
    public Integer getNrState() {
        try {
            return nrStateSource.resolveNrState(telephony.getServiceState(), telephony.getSimOperator());
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The generation of the subscription's data network; a connected NR state counts as 5G
     * whatever the network type.
     */
    public NetworkType getNetworkGeneration(int subscriptionId) {
        Integer nrState = getNrState();
        if (nrState != null && nrState == NetworkGenerationSource.ConnectionState.CONNECTED.code) {
            return NetworkType.FIVE_G;
        }
        TelephonyManager manager = Build.VERSION.SDK_INT >= 24 ? telephony.createForSubscriptionId(subscriptionId) : telephony;
        switch (networkMonitor.getConnectionState(manager)) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.TWO_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.THREE_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case 19: // LTE carrier aggregation
                return NetworkType.FOUR_G;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.IWLAN;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.FIVE_G;
            default:
                return NetworkType.UNKNOWN;
        }
    }
}

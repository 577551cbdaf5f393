/*
 * Reads telephony and network facts for each index: cell ids and location codes, carrier, operator
 * and network names, network type and count, signal level, SIM serial and readiness, data state,
 * and the connection, roaming and Wi-Fi flags. Results are boxed types, so implementations may
 * return null.
 */
package app.connectivity;

import java.util.List;

public interface TelephonyInfoProvider {
    List<Integer> getCellIds();

    Integer getCellLocationCode(int index);

    String getCarrierName(int index);

    String getDataState();

    Integer getNetworkCount();

    String getNetworkName(int index);

    Integer getNetworkOperator(int index);

    Integer getNetworkType(int index);

    String getOperatorName(int index);

    Integer getSignalLevel(int index);

    String getSimSerial(int index);

    Boolean isCellularConnected(int index);

    Boolean isRoaming(int index);

    Boolean isRoamingAllowed(int index);

    Boolean isSimReady(int index);

    Boolean isWifiEnabled(int index);
}

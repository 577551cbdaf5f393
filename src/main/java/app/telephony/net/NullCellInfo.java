/*
 * A telephony provider that reports no data. getCellIds gives an empty list, and every other
 * getter returns null whatever index it is given.
 */
package app.telephony.net;

import app.connectivity.TelephonyInfoProvider;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NullCellInfo implements TelephonyInfoProvider {
  @Override public List<Integer> getCellIds() {
    return cellIds;
  }

  /**
   * Built once per instance and returned as is by getCellIds. Kotlin's emptyList is read-only, so
   * callers cannot add to it.
   */
  public final List<Integer> cellIds = CollectionsKt.emptyList();

  @Override public Integer getNetworkCount() {
    return null;
  }

  @Override public String getCarrierName(int i) {
    return null;
  }

  @Override public Integer getCellLocationCode(int i) {
    return null;
  }

  @Override public String getDataState() {
    return null;
  }

  @Override public Integer getSignalLevel(int i) {
    return null;
  }

  /**
   * The Boolean getters return null as well, not false.
   */
  @Override public Boolean isWifiEnabled(int i) {
    return null;
  }

  @Override public Integer getNetworkOperator(int i) {
    return null;
  }

  @Override public String getNetworkName(int i) { return null; }

  @Override public String getOperatorName(int i) { return null; }

  @Override public String getSimSerial(int i) { return null; }

  @Override public Integer getNetworkType(int i) { return null; }

  @Override public Boolean isCellularConnected(int i) { return null; }

  @Override public Boolean isRoamingAllowed(int i) { return null; }

  @Override public Boolean isSimReady(int i) { return null; }

  @Override public Boolean isRoaming(int i) { return null; }
}

/*
 * Prepares a Wi-Fi measurement. perform builds a new WifiResult and attaches readers wrapping the
 * system WifiManager and the permission registry, plus the ClientProvider for the Wi-Fi info
 * reader. No Wi-Fi data is read here; the readers are queried later, when the result is
 * serialized. retrieveResult signals finish and returns the result, or null if perform has not
 * run.
 */
package app.cell.scan;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.cache.ClientProvider;
import app.measurement.MeasurementResult;
import app.core.common.collect.base.data.wifi.DhcpInfoReader;
import app.core.common.collect.base.data.wifi.WifiInfoReader;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.permission.PermissionHelper;
import app.util2.AppContext;
public class WifiTask extends FinishNotifier implements ResultTask {

  public WifiResult wifiResult;

  @Override public MeasurementType getType() {
    return MeasurementType.CURRENT_WIFI;
  }

  @Override public void perform(final MeasurementInstruction instruction) {
    final WifiManager wifiMan =
        (WifiManager) AppContext.appContext.getApplicationContext().getSystemService(
            Context.WIFI_SERVICE);
    // A fresh result per perform, so a result retrieved earlier keeps its own readers.
    wifiResult = new WifiResult();
    final WifiInfoReader wifiInfoReader =
        new WifiInfoReader(wifiMan, PermissionHelper.PermissionRegistry.INSTANCE, ClientProvider.getInstance());
    final DhcpInfoReader dhcpInfoReader =
        new DhcpInfoReader(wifiMan, PermissionHelper.PermissionRegistry.INSTANCE);
    wifiResult.wifiInfoReader = wifiInfoReader;
    wifiResult.dhcpInfoReader = dhcpInfoReader;
  }

  @Override public MeasurementResult retrieveResult() {
    notifyFinish();
    return wifiResult;
  }

  @Override public int getTimeRequired() {
    // Zero because perform does no waiting and all reading is deferred to the readers.
    return 0;
  }
}

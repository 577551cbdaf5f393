/*
 * Reads whether WiFi is switched on into a lazily created WifiStateResult shared by perform and
 * retrieveResult. perform writes the state only when WiFi-state permission is granted; otherwise
 * the result keeps whatever it held.
 */
package app.cell.scan;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.util2.AppContext;
import app.measurement.MeasurementResult;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.permission.PermissionHelper;

/**
 * A task to measure current wifi state of the device (e.g. on or off)
 *
 */
public class WifiStateProbe extends FinishNotifier implements ResultTask {

    public WifiStateResult result;

    /**
     * Synchronized like perform, so creation and the write in perform do not interleave.
     */
    public final synchronized WifiStateResult getResult() {
        if (result == null)
            result = new WifiStateResult();
        return result;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.WIFI_ON_OFF;
    }

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        String callMessage = "perform() called with: instruction = [" + instruction + "]";
        result = getResult();
        if (PermissionHelper.PermissionRegistry.INSTANCE.hasWifiState()) {
            WifiManager wifiManager = (WifiManager) AppContext.appContext.getSystemService(Context.WIFI_SERVICE);
            result.setWifiEnabled(wifiManager.isWifiEnabled());
        }
    }

    @Override
    public MeasurementResult retrieveResult() {
        // Signals finish first, then returns the result, creating an empty one if perform never
        // ran.
        notifyFinish();
        WifiStateResult result = getResult();
        String returnMessage = "retrieveResult() returned: " + result;
        return result;
    }

    @Override
    public int getTimeRequired() {
        // Zero, since the read happens synchronously inside perform.
        return 0;
    }
}

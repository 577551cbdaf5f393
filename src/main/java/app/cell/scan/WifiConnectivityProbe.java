/*
 * Records the type of the currently active network into a lazily created WifiConnectionResult.
 * perform reads ConnectivityManager's active network info and stores its type, or -1 when there is
 * none. retrieveResult signals finish and returns the same object. Both paths go through the
 * synchronized getResult, so they share one result per probe.
 */
package app.cell.scan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.util2.AppContext;
import app.cache.ClientProvider;
import app.measurement.MeasurementResult;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.permission.PermissionHelper;

/**
 * Gets the type of the active network to tell whether WiFi is connected.
 *
 */
public class WifiConnectivityProbe extends FinishNotifier implements ResultTask {

    public WifiConnectivityProbe() {
    }

    public WifiConnectionResult result;

    /**
     * Creates the result on first use, so retrieveResult returns an EMPTY result even if perform
     * never ran.
     */
    public final synchronized WifiConnectionResult getResult() {
        if (result == null)
            result = new WifiConnectionResult();
        return result;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.WIFI_CONNECTED;
    }

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        String callMessage = "perform() called with: instruction = [" + instruction + "]";

        // Throws NullPointerException when ClientProvider.getRegistry() returns null.
        if (ClientProvider.getRegistry() == null) {
            throw new NullPointerException();
        }
        // On Android M and later without WiFi-state permission, returns and leaves the result
        // unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !PermissionHelper.PermissionRegistry.INSTANCE.hasWifiState()) {
            return;
        }
        ConnectivityManager connManager = (ConnectivityManager) AppContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        WifiConnectionResult result = getResult();

        if (null != networkInfo) {
            result.setNetworkConnectionType(networkInfo.getType());
        } else {
            // No active network gives -1, which getFetchStatus reports as WIFI_DISCONNECTED.
            result.setNetworkConnectionType(-1);
        }
        String returnMessage = "perform() returned: " + result;
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        WifiConnectionResult result = getResult();
        String returnMessage = "retrieveResult() returned: " + result;

        return result;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}

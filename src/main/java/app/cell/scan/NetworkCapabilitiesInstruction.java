/*
 * Prepares a network-capability measurement. perform builds a CapabilityReader from the system
 * ConnectivityManager and stores it in the result; retrieveResult signals completion and returns
 * that result.
 */
package app.cell.scan;

import android.content.Context;
import android.net.ConnectivityManager;

import app.util2.AppContext;
import app.permission.PermissionHelper.PermissionRegistry;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.sdk.core.data.model.collect.network.capability.CapabilityReader;
import app.measurement.MeasurementResult;
import app.cache.ClientProvider;

/**
 * A task that performs and records the analysis of the current network capabilities.
 * Also will return {@link NetworkCapabilitiesData} upon {@link ResultTask#retrieveResult()} called.
 */
public class NetworkCapabilitiesInstruction extends FinishNotifier implements ResultTask {
    public NetworkCapabilitiesData result;

    public NetworkCapabilitiesInstruction() {
        result = new NetworkCapabilitiesData();
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.NETWORK_CAPABILITIES;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        ConnectivityManager connMgr = (ConnectivityManager) AppContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the reader is stored here. Its hasCapability and hasTransport calls happen later,
        // when NetworkCapabilitiesData.toContentValues runs.
        CapabilityReader reader = new CapabilityReader(connMgr, PermissionRegistry.INSTANCE, ClientProvider.getInstance());
        result.capabilities = reader;
    }

    @Override
    public MeasurementResult retrieveResult() {
        // Finish is signalled before the same result object is returned.
        notifyFinish();
        return result;
    }
}

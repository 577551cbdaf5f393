/*
 * Minimal cell state that tracks only the resolver's NR state. Bearer and status are always null
 * and signal updates are ignored, so its summary holds at most a ServiceState section containing
 * nrState.
 */
package device.report.probe;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import org.json.JSONException;
import org.json.JSONObject;

public class LegacyCellState extends CellStateBase {

    public Integer nrState;

    public LegacyCellState(NetworkGenerationSource resolver) {
        super(resolver);
    }

    @Override
    public Integer getNrState() {
        return nrState;
    }

    @Override
    public Integer getNrBearer() {
        return null;
    }

    @Override
    public Integer getNrStatus() {
        return null;
    }
    
    @Override
    public void updateServiceState(ServiceState serviceState, String simOperator) {
        // Unlike the other variants, this one has no null check, so a null serviceState is passed
        // straight to the resolver.
        nrState = resolver.resolveNrState(serviceState, simOperator);
    }

    @Override
    public void updateSignalStrength(SignalStrength signalStrength) {
        // NOP
    }

    @Override
    public JSONObject getSignalStrengthJson() {
        return new JSONObject();
    }

    @Override
    public JSONObject getServiceStateJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("nrState", nrState);
        }
        catch (JSONException ex) {
            // NOP
        }
        return json;
    }
}

/*
 * Shared base for the cell-state variants. It keeps the NetworkGenerationSource that subclasses
 * use to resolve NR state, and it builds the summary string from two JSON objects that subclasses
 * supply.
 */
package device.report.probe;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CellStateBase implements CellState {

    public NetworkGenerationSource resolver;
    
    public CellStateBase(NetworkGenerationSource resolver) {
        this.resolver = resolver;
    }

    abstract public JSONObject getSignalStrengthJson();
    abstract public JSONObject getServiceStateJson();
    
    @Override
    public String getSummary() {
        JSONObject json = new JSONObject();
        try {
            JSONObject signalStrength = getSignalStrengthJson();
            JSONObject serviceState = getServiceStateJson();
            // Subclasses must return non-null objects here; an empty section is left out of the
            // summary.
            if (serviceState.length() > 0) json.put("ServiceState", serviceState);
            if (signalStrength.length() > 0) json.put("SignalStrength", signalStrength);
        }
        catch (JSONException ex) {
            // NOP
        }
        // Returns an empty string when both sections are empty, for example when every field is
        // null, since org.json put drops a key whose value is null.
        return json.length() > 0 ? json.toString() : "";
    }
}

/*
 * Captures extended NR details that only some ServiceState and SignalStrength implementations
 * expose, by calling public getters by name through reflection. updateServiceState and
 * updateSignalStrength store each result in a field and leave null where the method is absent or
 * fails. The JSON builders later turn the fields into the ServiceState and SignalStrength sections
 * of the summary. The nrState value comes from the shared resolver rather than from reflection.
 */
package device.report.probe;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendedNrCellState extends CellStateBase {

    /**
     * Fields stay null until an update reads them; null means unknown, and such a field is omitted
     * from the JSON.
     */
    public Integer nr5gLevel;
    public Integer nrBearer;
    public Integer status5g;
    public Integer nrFrequencyRange;
    public Integer nrStatus;
    public Integer nrState;
    public Integer restrictDcnrStatus;
    public Integer endcStatus;
    
    public ExtendedNrCellState(NetworkGenerationSource resolver) {
        super(resolver);
    }

    @Override
    public Integer getNrStatus() {
        return nrStatus;
    }

    @Override
    public Integer getNrBearer() {
        return nrBearer;
    }

    @Override
    public Integer getNrState() {
        return nrState;
    }

    @Override
    public void updateServiceState(ServiceState serviceState, String simOperator) {
        if (serviceState == null) return;
        // Resolved before reflection, so nrState is refreshed even when the class lookup below
        // fails.
        nrState = resolver.resolveNrState(serviceState, simOperator);
        Class< ?> cls = null;
        try {
            // Uses the runtime class, so getters that exist only on a device-specific subclass of
            // ServiceState can be found.
            cls = Class.forName(serviceState.getClass().getName());
        }
        catch (ClassNotFoundException ex) {
            // NOP
        }
        if (cls == null) return;
        // Each read is independent: a missing method nulls only its own field and overwrites any
        // earlier value.
        nrBearer = readServiceInt(cls, serviceState, "getNrBearerStatus");
        nrFrequencyRange = readServiceInt(cls, serviceState, "getNrFrequencyRange");
        nrStatus = readServiceInt(cls, serviceState, "getNrStatus");
        status5g = readServiceInt(cls, serviceState, "get5gStatus");
        endcStatus = readServiceInt(cls, serviceState, "getEndcStatus");
        restrictDcnrStatus = readServiceInt(cls, serviceState, "getRestrictDcnrStatus");
    }

    @Override
    public void updateSignalStrength(SignalStrength signalStrength) {
        if (signalStrength == null) return;
        Class< ?> cls = null;
        try {
            cls = Class.forName(signalStrength.getClass().getName());
        }
        catch (ClassNotFoundException ex) {
            // NOP
        }
        if (cls == null) return;
        Integer level = null;
        try {
            Method m = cls.getMethod("getNr5gLevel");
            m.setAccessible(true);
            level = (Integer)m.invoke(signalStrength);
        }
        catch (NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException
                | NoClassDefFoundError ex) {
            // NOP
        }
        catch (NullPointerException ex) {
            // NOP
        }
        // Also reached after any failure, so a failed read clears the previous level instead of
        // keeping it.
        nr5gLevel = level;
    }

    @Override
    public JSONObject getSignalStrengthJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("5GLevel", nr5gLevel);
        }
        catch (JSONException ex) {
            // NOP
        }
        return json;
    }

    @Override
    public JSONObject getServiceStateJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("nrBearer", nrBearer);
            // Keys differ from field names here: nrFrequencyRange is written as nrFrequency, and
            // status5g as 5GStatus.
            json.put("nrFrequency", nrFrequencyRange);
            json.put("nrStatus", nrStatus);
            json.put("5GStatus", status5g);
            json.put("endcStatus", endcStatus);
            json.put("restrictDcnrStatus", restrictDcnrStatus);
            json.put("nrState", nrState);
        }
        catch (JSONException ex) {
            // NOP
        }
        return json;
    }

    /**
     * Calls the no-argument methodName on serviceState. Method.invoke boxes a primitive int
     * return, so the cast to Integer holds for int getters. Any of the caught failures gives null.
     */
    public Integer readServiceInt(Class< ?> cls, ServiceState serviceState, String methodName) {
        Integer result = null;
        try {
            final Method m = cls.getMethod(methodName);
            m.setAccessible(true);
            result = (Integer)m.invoke(serviceState);
        }
        catch (NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException
                | NoClassDefFoundError ex) {
            // NOP
        }
        catch (NullPointerException ex) {
            // NOP
        }
        return result;
    }
}

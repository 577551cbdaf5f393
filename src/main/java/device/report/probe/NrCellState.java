/*
 * Collects NR details through reflection on ServiceState and SignalStrength, reaching some values
 * through a nested object that the outer instance returns. updateServiceState fills the status and
 * three flags, and updateSignalStrength fills the two 5G signal readings. The JSON builders emit
 * these as the summary sections. Every reflective read falls back to null on a missing method or a
 * failure, and nrState comes from the shared resolver.
 */
package device.report.probe;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class NrCellState extends CellStateBase {
    
    /**
     * Each field keeps its last stored value until an update replaces it; null means unread or
     * unavailable.
     */
    public Integer signalRsrp;
    public Integer signalRsrq;
    public Integer nrStatus;
    public Integer nrState;
    public Boolean is5GAllocated;
    public Boolean isDcNrRestricted;
    public Boolean isEnDcAvailable;
    
    public NrCellState(NetworkGenerationSource resolver) {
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
    public void updateServiceState(ServiceState serviceState, String simOperator) {
        // A null serviceState leaves every field untouched, nrState included.
        if (serviceState == null) return;
        // Set before any reflection, so it updates even if the rest of this method returns early.
        nrState = resolver.resolveNrState(serviceState, simOperator);
        Class< ?> cls = null;
        try {
            final String className = serviceState.getClass().getName();
            cls = Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // NOP
        }
        if (cls == null) return;
        Integer status = null;
        try {
            Method m = cls.getMethod("getNrStatus");
            m.setAccessible(true);
            status = (Integer)m.invoke(serviceState);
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
        // Assigned even when the read failed, which clears an earlier status to null.
        nrStatus = status;
        try {
            Object svcState = null;
            try {
                Method m = cls.getMethod("getLGServiceStateImpl");
                // Fetches the nested service-state object that carries the three flags; if this
                // call fails, svcState stays null.
                svcState = m.invoke(serviceState);
            }
            catch (IllegalAccessException
                    | InvocationTargetException
                    | NoSuchMethodException
                    | NoClassDefFoundError ex) {
                // NOP
            }
            // With a null svcState, each read hits a NullPointerException inside
            // readServiceBoolean and returns null, so all three flags become null together.
            is5GAllocated = readServiceBoolean(svcState, "is5GAllocated");
            isDcNrRestricted = readServiceBoolean(svcState, "isDcNrRestricted");
            isEnDcAvailable = readServiceBoolean(svcState, "isEnDcAvailable");
        }
        catch (NullPointerException ex) {
            // NOP
        }
    }

    @Override
    public Integer getNrStatus() {
        return nrStatus;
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
        catch (NullPointerException ex) {
            // NOP
        }
        if (cls == null) return;
        // Each call repeats the nested lookup, so the inner signal object is fetched twice per
        // update.
        signalRsrp = readSignalInt(cls, signalStrength, "get5GRsrp");
        signalRsrq = readSignalInt(cls, signalStrength, "get5GRsrq");
    }

    @Override
    public JSONObject getSignalStrengthJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("5GRsrp", signalRsrp);
            json.put("5GRsrq", signalRsrq);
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
            json.put("nrStatus", nrStatus);
            json.put("is5GAllocated", is5GAllocated);
            json.put("isDcNrRestricted", isDcNrRestricted);
            json.put("isEnDcAvailable", isEnDcAvailable);
            json.put("nrState", nrState);
        }
        catch (JSONException ex) {
            // NOP
        }
        return json;
    }
    
    /**
     * Two-step read: it invokes a fixed getter on signalStrength to obtain an inner signal object,
     * then calls methodName on that object's own class. A null inner object lands in the
     * NullPointerException catch and gives null.
     */
    public final Integer readSignalInt(Class< ?> cls, SignalStrength signalStrength, String methodName) {
        Integer result = null;
        try {
            Method reflectMethod = cls.getMethod("getLGSignalStrength");
            Object signal = reflectMethod.invoke(signalStrength);
            reflectMethod = signal.getClass().getMethod(methodName);
            result = (Integer)reflectMethod.invoke(signal);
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
    
    /**
     * Resolves methodName on the runtime class of svcState rather than on ServiceState, so it
     * works on whatever type the nested getter returned.
     */
    public final Boolean readServiceBoolean(Object svcState, String methodName) {
        Boolean result = null;
        try {
            Method m = svcState.getClass().getMethod(methodName);
            m.setAccessible(true);
            result = (Boolean)m.invoke(svcState);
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

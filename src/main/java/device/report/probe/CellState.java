/*
 * Contract for NR cell-state holders: callers push ServiceState and SignalStrength updates in,
 * then read NR values or a JSON summary string.
 */
package device.report.probe;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

public interface CellState {
    Integer getNrBearer();
    Integer getNrState();
    void updateServiceState(ServiceState serviceState, String simOperator);
    Integer getNrStatus();
    String getSummary();
    void updateSignalStrength(SignalStrength signalStrength);
}

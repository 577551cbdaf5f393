/*
 * Trigger that compares the tracker monitor's current state with the ConnectionState chosen by its
 * CellularConnectionType, and takes its trigger type from that enum.
 */
package d.c.b.d.trigger;

import app.config.model.ConnectionState;
import app.job.trigger.Trigger;
import app.scheduler.store.CellularConnectionTracker;

public final class CellularConnectionTrigger extends Trigger {
    public final CellularConnectionType connection;
    public final PowerEventType triggerType;
    public final CellularConnectionTracker telephonyState;

    public CellularConnectionTrigger(CellularConnectionType connection, CellularConnectionTracker telephonyState) {
        super(telephonyState);
        this.connection = connection;
        this.telephonyState = telephonyState;
        this.triggerType = connection.getTriggerType();
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        // Each branch tests for one exact ConnectionState, so a value equal to neither CONNECTED
        // nor DISCONNECTED makes both variants false.
        return connection == CellularConnectionType.CONNECTED
            ? telephonyState.monitor.getNetworkInfo() == ConnectionState.CONNECTED
            : telephonyState.monitor.getNetworkInfo() == ConnectionState.DISCONNECTED;
    }
}

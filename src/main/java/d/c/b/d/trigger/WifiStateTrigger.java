/*
 * Trigger that holds when the monitor's isConnected result matches the WifiStateType: connected
 * for ON, not connected for OFF. The monitor is queried on every evaluation, and the state's
 * PowerEventType becomes the trigger type.
 */
package d.c.b.d.trigger;

import app.job.trigger.Trigger;
import app.scheduler.store.ConnectionMonitorCallback;

public final class WifiStateTrigger extends Trigger {
    public final WifiStateType state;
    public final PowerEventType triggerType;
    public final ConnectionMonitorCallback wifiManager;

    public WifiStateTrigger(WifiStateType state, ConnectionMonitorCallback connectionMonitor) {
        super(connectionMonitor);
        this.state = state;
        this.wifiManager = connectionMonitor;
        this.triggerType = state.getTriggerType();
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        return state == WifiStateType.ON
            ? wifiManager.monitor.isConnected()
            : !wifiManager.monitor.isConnected();
    }
}

/*
 * Trigger that holds when the ChargingChecker's state matches the PowerConnectionType: charging
 * for CONNECTED, not charging for DISCONNECTED. The checker is queried on every evaluation, and
 * the type's PowerEventType becomes the trigger type.
 */
package d.c.b.d.trigger;

import app.job.trigger.Trigger;
import app.scheduler.store.ChargingChecker;

public final class PowerConnectionTrigger extends Trigger {
    public final PowerConnectionType connection;
    public final PowerEventType triggerType;
    public final ChargingChecker powerState;

    public PowerConnectionTrigger(PowerConnectionType connection, ChargingChecker chargingChecker) {
        super(chargingChecker);
        this.connection = connection;
        this.powerState = chargingChecker;
        this.triggerType = connection.getTriggerType();
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        return connection == PowerConnectionType.CONNECTED
            ? powerState.isCharging()
            : !powerState.isCharging();
    }
}

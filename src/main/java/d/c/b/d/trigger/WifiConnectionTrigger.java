package d.c.b.d.trigger;

import app.config.model.ConnectionState;
import app.job.trigger.Trigger;
import app.scheduler.store.WifiConnectionTracker;

public final class WifiConnectionTrigger extends Trigger {
    public final WifiConnectionType connection;
    public final PowerEventType triggerType;
    public final WifiConnectionTracker wifiState;

    public WifiConnectionTrigger(WifiConnectionType connection, WifiConnectionTracker wifiState) {
        super(wifiState);
        this.connection = connection;
        this.wifiState = wifiState;
        this.triggerType = connection.getTriggerType();
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        return connection == WifiConnectionType.CONNECTED
            ? wifiState.getNetworkInfo() == ConnectionState.CONNECTED
            : wifiState.getNetworkInfo() == ConnectionState.DISCONNECTED;
    }
}

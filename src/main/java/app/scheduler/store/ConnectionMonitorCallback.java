/*
 * A trigger that registers itself as the EventScheduler's third handler on construction, and whose
 * refresh fires the inherited dispatchTrigger. It stores the NetworkMonitor in a public field.
 */
package app.scheduler.store;

import d.c.b.d.trigger.BaseTrigger;
import app.connectivity.EventScheduler;
import app.connectivity.Refreshable;
import app.storage.NetworkMonitor;

import org.jetbrains.annotations.NotNull;

public final class ConnectionMonitorCallback extends BaseTrigger implements Refreshable {

    public final NetworkMonitor monitor;

    @Override
    public void refresh() {
        dispatchTrigger();
    }

    public ConnectionMonitorCallback(@NotNull NetworkMonitor monitor, @NotNull EventScheduler eventScheduler) {
        this.monitor = monitor;

        eventScheduler.setThirdHandler(this);
    }
}

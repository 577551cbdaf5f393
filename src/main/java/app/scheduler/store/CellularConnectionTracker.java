/*
 * Turns cellular connectivity changes into trigger dispatches. The constructor registers the
 * tracker as the EventScheduler's first handler. While a callback is set, the tracker also listens
 * on the NetworkMonitor, and each onConnectivityChanged reports CELLULAR_CONNECTED_STATE_UPDATED
 * to the scheduler. refresh fires the inherited dispatchTrigger.
 */
package app.scheduler.store;

import d.c.b.d.trigger.BaseTrigger;
import app.connectivity.ConnectionEvent;
import app.connectivity.EventScheduler;
import app.connectivity.Refreshable;
import app.job.trigger.TriggerBinder;
import app.storage.NetworkMonitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CellularConnectionTracker extends BaseTrigger
        implements NetworkMonitor.ConnectivityListener, Refreshable {

    @Nullable
    public TriggerBinder.TriggerListener callback;
    @NotNull public final EventScheduler stateHolder;
    @NotNull public final NetworkMonitor monitor;

    @Nullable
    @Override
    public TriggerBinder.TriggerListener getCallback() {
        return this.callback;
    }

    @Override
    public void setCallback(@Nullable TriggerBinder.TriggerListener callback) {
        // Registers with the monitor when a callback is set and unregisters when it is cleared.
        this.callback = callback;
        if (callback != null)
            this.monitor.addListener(this);
        else
            this.monitor.removeListener(this);

    }

    @Override
    public void refresh() {
        dispatchTrigger();
    }

    public CellularConnectionTracker(@NotNull NetworkMonitor monitor,
                                     @NotNull EventScheduler stateHolder) {
        this.monitor = monitor;
        this.stateHolder = stateHolder;
        // Registration happens in the constructor, so the scheduler holds this handler before any
        // callback is set.
        this.stateHolder.setFirstHandler(this);
    }

    @Override
    public void onConnectivityChanged() {
        // Only an event is sent from here; the dispatch itself happens in refresh.
        stateHolder.onEvent(ConnectionEvent.CELLULAR_CONNECTED_STATE_UPDATED);
    }
}

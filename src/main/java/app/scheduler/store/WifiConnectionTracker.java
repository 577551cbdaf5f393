/*
 * Turns Wi-Fi connectivity changes into trigger dispatches. The constructor registers the tracker
 * as the EventScheduler's second handler. While a callback is set, the tracker also listens on the
 * NetworkMonitor, and each onConnectivityChanged sends WIFI_CONNECTED_STATE_UPDATED to the
 * scheduler. refresh fires the inherited dispatchTrigger, and getNetworkInfo reads the monitor's
 * active network.
 */
package app.scheduler.store;

import d.c.b.d.trigger.BaseTrigger;
import app.connectivity.ConnectionEvent;
import app.connectivity.EventScheduler;
import app.connectivity.Refreshable;
import app.job.trigger.TriggerBinder;
import app.config.model.ConnectionState;
import app.storage.NetworkMonitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WifiConnectionTracker extends BaseTrigger
        implements Refreshable, NetworkMonitor.ConnectivityListener {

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

    public WifiConnectionTracker(@NotNull NetworkMonitor monitor,
                                 @NotNull EventScheduler stateHolder) {
        this.monitor = monitor;
        this.stateHolder = stateHolder;
        // The second slot sits alongside the cellular tracker in the first slot and
        // ConnectionMonitorCallback in the third.
        this.stateHolder.setSecondHandler(this);
    }

    @Override
    public void onConnectivityChanged() {
        stateHolder.onEvent(ConnectionEvent.WIFI_CONNECTED_STATE_UPDATED);
    }

    public final ConnectionState getNetworkInfo() {
        // The active network is read from the monitor on each call; nothing is cached here.
        return monitor.getActiveNetwork();
    }

    @Nullable
    public TriggerBinder.TriggerListener callback;
}

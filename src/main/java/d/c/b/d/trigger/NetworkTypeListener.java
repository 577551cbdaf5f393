/*
 * Links a NetworkMonitor's connection callbacks to the trigger callback and answers generation
 * queries for NetworkGenerationTrigger. Setting a non-null callback registers this object with the
 * monitor, setting null removes it, and each connection change is forwarded through
 * dispatchTrigger.
 */
package d.c.b.d.trigger;

import app.job.trigger.TriggerBinder;
import app.storage.NetworkMonitor;
import app.telephony.TelephonyRepository;
import network.NetworkType;

/**
 * Listener that reports network generation changes (2G, 3G, 4G, 5G) on connection changes
 */
public final class NetworkTypeListener extends BaseTrigger implements NetworkMonitor.ConnectionCallback {
    public final NetworkMonitor registry;
    public final TelephonyRepository telephony;
    /**
     * Shadows BaseTrigger.callback; the overridden getCallback makes dispatchTrigger read this
     * field.
     */
    public TriggerBinder.TriggerListener callback;

    public NetworkTypeListener(TelephonyRepository telephony, NetworkMonitor registry) {
        this.telephony = telephony;
        this.registry = registry;
    }

    @Override
    public void onConnectionChanged() {
        dispatchTrigger();
    }

    @Override
    public TriggerBinder.TriggerListener getCallback() {
        return this.callback;
    }

    @Override
    public void setCallback(TriggerBinder.TriggerListener listener) {
        this.callback = listener;
        if (listener == null) {
            this.registry.removeCallback(this);
        } else {
            this.registry.addCallback(this);
        }
    }

    public final NetworkType getNetworkType() {
        // Resolves the subscription id and looks up its generation on every call.
        return telephony.networkTypeResolver.getNetworkGeneration(telephony.getSubscriptionId());
    }
}

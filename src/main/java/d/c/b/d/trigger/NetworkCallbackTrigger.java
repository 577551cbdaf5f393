/*
 * Links a ListenerRegistry to the trigger callback. Setting a non-null callback subscribes this
 * object to the registry's listener list, setting null unsubscribes it, and each onStarted or
 * onStopped event is forwarded through dispatchTrigger. The App*Trigger classes read this object's
 * registry flags to decide whether they hold.
 */
package d.c.b.d.trigger;

import app.job.trigger.TriggerBinder;
import app.scheduler.store.ListenerRegistry;

public final class NetworkCallbackTrigger extends BaseTrigger implements ListenerRegistry.StateListener {
    public final ListenerRegistry registry;
    /**
     * Shadows BaseTrigger.callback; the overridden getter and setter use this field, so
     * dispatchTrigger reaches it through getCallback.
     */
    public TriggerBinder.TriggerListener callback;

    public NetworkCallbackTrigger(ListenerRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final void onStarted() {
        dispatchTrigger();
    }

    @Override
    public final void onStopped() {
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
            ListenerRegistry listenerRegistry = this.registry;
            // Synchronises on the shared list itself, so membership changes are serialised with
            // any other code locking that list.
            synchronized (listenerRegistry.listeners) {
                if (listenerRegistry.listeners.contains(this)) {
                    listenerRegistry.listeners.remove(this);
                }
            }
            return;
        }
        ListenerRegistry listenerRegistry = this.registry;
        synchronized (listenerRegistry.listeners) {
            // The contains check keeps a repeated non-null setCallback from adding this listener
            // twice.
            if (!listenerRegistry.listeners.contains(this)) {
                listenerRegistry.listeners.add(this);
            }
        }
    }
}

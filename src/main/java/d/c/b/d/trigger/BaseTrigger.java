/*
 * Holds one TriggerListener and, on dispatchTrigger, hands it this trigger; with no listener set,
 * dispatch does nothing.
 */
package d.c.b.d.trigger;

import app.job.trigger.TriggerBinder;

public abstract class BaseTrigger {
    public TriggerBinder.TriggerListener callback;

    public final void dispatchTrigger() {
        // Goes through getCallback() so subclasses that override it with their own field are
        // dispatched to correctly.
        TriggerBinder.TriggerListener listener = getCallback();
        if (listener != null) {
            listener.onTriggered(this);
        }
    }

    public TriggerBinder.TriggerListener getCallback() {
        return this.callback;
    }

    public void setCallback(TriggerBinder.TriggerListener listener) {
        this.callback = listener;
    }
}

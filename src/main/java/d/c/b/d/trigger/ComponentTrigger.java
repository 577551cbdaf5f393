/*
 * Holds a TriggerComponent and inherits callback storage and dispatch from BaseTrigger, adding no
 * behaviour of its own.
 */
package d.c.b.d.trigger;

import app.radio.component.TriggerComponent;

public final class ComponentTrigger extends BaseTrigger {
    public final TriggerComponent component;

    public ComponentTrigger(TriggerComponent component) {
        this.component = component;
    }
}

package app.radio.component;

/**
 * A part that a ComponentTrigger wraps.
 */
public interface TriggerComponent {
}

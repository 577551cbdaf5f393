package app.speed.sdk.engine.core.measure.events;

import device.report2.Trace;

/**
 * Receives the timed events of a test step (network and service state trackers report here).
 */
public interface ResponseHolder {
    void track(String name, Trace.Attribute[] attributes, long timestamp);
}

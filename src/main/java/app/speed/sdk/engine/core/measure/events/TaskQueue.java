package app.speed.sdk.engine.core.measure.events;

import device.report2.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * Event log of one test step: events are collected from begin() on and finish() returns them as
 * the JSON array stored in the SP_*_EVENTS column.
 */
public class TaskQueue implements ResponseHolder {
    public final List<Trace> events = new ArrayList<>();

    public synchronized void begin() {
        events.clear();
    }

    public synchronized void enqueue(Trace event) {
        events.add(event);
    }

    @Override
    public void track(String name, Trace.Attribute[] attributes, long timestamp) {
        enqueue(new Trace(name, attributes, timestamp));
    }

    public void recordFailure(Exception e, long timestamp) {
        enqueue(new Trace("EXCEPTION", new Trace.Attribute[]{
                new Trace.Attribute("TYPE", e.getClass().getSimpleName()),
                new Trace.Attribute("MESSAGE", String.valueOf(e.getMessage()))}, timestamp));
    }

    public synchronized String finish() {
        return Trace.toJson(new ArrayList<>(events));
    }
}

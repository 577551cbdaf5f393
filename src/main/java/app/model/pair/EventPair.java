/*
 * Pairs a connection trigger with the triggers related to it. forEvent fills that list with the
 * event's single complement.
 */
package app.model.pair;

import schedule.ConnectionMonitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Event Pair that has relations to other events
public class EventPair implements Serializable {

    public static class EventPairBuilder {
        public ConnectionMonitor.ConnectionTrigger event;

        public final List<ConnectionMonitor.ConnectionTrigger> complements = new ArrayList<>();
    }

    public ConnectionMonitor.ConnectionTrigger event;
    public List<ConnectionMonitor.ConnectionTrigger> relatedEvents;

    public EventPair() {}

    /**
     * Example: forEvent(t) yields event t and relatedEvents [t.getComplement()]. A null event
     * throws NullPointerException at getComplement.
     */
    public static EventPair forEvent(ConnectionMonitor.ConnectionTrigger event) {
        EventPairBuilder builder = new EventPairBuilder();
        builder.event = event;
        ConnectionMonitor.ConnectionTrigger complement = event.getComplement();
        builder.complements.add(complement);
        return new EventPair(builder);
    }

    private EventPair(EventPairBuilder builder) {
        this.event = builder.event;
        // The builder's ArrayList is assigned directly rather than copied, so the pair holds that
        // same mutable list.
        this.relatedEvents = builder.complements;
    }

}

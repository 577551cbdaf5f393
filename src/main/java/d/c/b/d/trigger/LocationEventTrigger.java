/*
 * Trigger that passes the scheduler state of a TriggerBase to a LocationFilter. Depending on the
 * LocationEventType, it holds when the filter accepts the state or when it rejects it, and that
 * type's PowerEventType becomes the trigger type.
 */
package d.c.b.d.trigger;

import app.job.trigger.Trigger;
import app.location.LocationFilter;
import app.scheduler.store.TriggerBase;
import kotlin.NoWhenBranchMatchedException;

public final class LocationEventTrigger extends Trigger {
    public final LocationEventType eventType;
    public final PowerEventType triggerType;
    public final TriggerBase locationMonitor;
    public final LocationFilter locationFilter;

    public LocationEventTrigger(LocationEventType eventType, TriggerBase triggerBase, LocationFilter locationFilter) {
        super(triggerBase);
        this.eventType = eventType;
        this.locationMonitor = triggerBase;
        this.locationFilter = locationFilter;
        this.triggerType = eventType.getTriggerType();
    }

    @Override
    public PowerEventType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isTriggered() {
        // Branches on enum position, so reordering LocationEventType changes behaviour: 0 is
        // LOCATION_HAS_IMPROVED and 1 is LOCATION_EXPIRED.
        int ordinal = eventType.ordinal();
        boolean result;

        if (ordinal == 0) {
            result = locationFilter.isValid(locationMonitor.scheduler.getState());
        } else if (ordinal == 1) {
            result = !locationFilter.isValid(locationMonitor.scheduler.getState());
        } else {
            // Unreachable with the two current constants; adding a third constant without a branch
            // here would throw on evaluation.
            throw new NoWhenBranchMatchedException();
        }

        return result;
    }
}

package d.c.a.n.task;

import telephony.monitor.PhoneMonitor;

import java.util.Set;

/**
 * Lets a task name the monitor listeners that must be present while it runs.
 */
public interface ListenerProvider {

    /**
     * Any {@link PhoneMonitor} instances required by this {@link Task}.
     *
     */
    Set<PhoneMonitor> getRequiredListeners();
}

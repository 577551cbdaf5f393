package d.c.a.n.task;

import app.measurement.MonitorListener;

import java.util.Set;

/**
 * Lets a task name the monitor listeners that must be present while it runs.
 */
public interface ListenerProvider {

    /**
     * Any {@link MonitorListener} instances required by this {@link Task}.
     *
     */
    Set<MonitorListener> getRequiredListeners();
}

/*
 * Carries a TaskSchedulerImpl, a TrafficSource, a TimestampFormatter, a NetworkMonitor and an int
 * of flags in public final fields. The constructor sets them once, and the class has no behaviour
 * of its own, so callers read the fields directly.
 */
package app.task.request;

import app.netstats.model.TrafficSource;
import app.storage.NetworkMonitor;
import app.storage.TimestampFormatter;
import app.task.scheduler.TaskSchedulerImpl;

public final class Monitor {
    public final TaskSchedulerImpl scheduler;
    public final TrafficSource executionType;
    public final TimestampFormatter config;
    public final NetworkMonitor task;
    public final int flags;

    public Monitor(TaskSchedulerImpl scheduler, TrafficSource executionType, TimestampFormatter config, NetworkMonitor task, int flags) {
        this.scheduler = scheduler;
        this.executionType = executionType;
        this.config = config;
        this.task = task;
        this.flags = flags;
    }

}

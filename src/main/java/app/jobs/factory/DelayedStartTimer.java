/*
 * Reports elapsed time for a probe task: getTimestamp() subtracts the start time fixed at
 * construction from the current reading of that task's timer, and only the analytics holder is
 * passed to the NetworkChangeReporter superclass.
 */
package app.jobs.factory;

import app.net.detect.NetworkChangeReporter;
import app.storage.TimestampFormatter;
import app.speed.sdk.engine.core.measure.events.ResponseHolder;

public final class DelayedStartTimer extends NetworkChangeReporter{
    final private ProbeTask task;
    final private long startMillis;

    public DelayedStartTimer(ProbeTask task, long startMillis, ResponseHolder listenerScore, ResponseHolder analytics) {
        super(analytics);
        this.task = task;
        this.startMillis = startMillis;
    }

    @Override
    public long getTimestamp() {
        TimestampFormatter ut = this.task.timer;
        long start = this.startMillis;
        // For example, now() of 5000 and a start of 1200 give 3800; a start later than now gives a
        // negative value.
        return ut.now() - start;
    }
}

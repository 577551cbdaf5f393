/*
 * Reports elapsed time for a probe task: getTimestamp() subtracts the start time fixed at
 * construction from the task timer's current reading, passing only the analytics holder to
 * ServiceStateReporter.
 */
package app.jobs.factory;

import app.net.detect.ServiceStateReporter;
import app.storage.TimestampFormatter;
import app.speed.sdk.engine.core.measure.events.ResponseHolder;

public final class StartTimeTimer extends ServiceStateReporter{
   private final ProbeTask task;
   private final long startMillis;

    public StartTimeTimer(ResponseHolder analytics, ProbeTask task, long startMillis, ResponseHolder listenerScore) {
        super(analytics);
        this.task = task;
        this.startMillis = startMillis;
    }

    @Override
    public long getTimestamp() {
      TimestampFormatter timer = this.task.timer;
      long start = this.startMillis;
      // For example, now() of 9000 and a start of 4000 give 5000.
      return timer.now() - start;
   }
}

package scheduler;

import app.config.model.DeviceLocation;
import app.storage.JobController;

/**
 * Notifies the checker's callback when the device location has no fix or its fix
 * is no longer fresh.
 */

public final class TimeoutRunnable implements Runnable {
    public final TimeoutChecker scheduler;
    public final DeviceLocation task;

    @Override
    public final void run() {
        boolean timedOut;

        // A missing fix and a stale fix both count as timed out.
        boolean hasFreshFix = this.task.isLocated()
                && this.scheduler.isFresh(this.task);

        timedOut = !hasFreshFix;

        if (timedOut) {
            JobController.CompletionCallback listener =
                    this.scheduler.listener;
            // When no callback is set, a timeout passes without notification.
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public TimeoutRunnable(
            TimeoutChecker scheduler,
            DeviceLocation task) {
        this.scheduler = scheduler;
        this.task = task;
    }
}

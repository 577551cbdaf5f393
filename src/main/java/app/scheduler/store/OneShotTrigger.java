package app.scheduler.store;

import app.job.trigger.TriggerBinder;
import app.storage.JobController;

/**
 * Fires its trigger each time the controller reports completion, but only while a callback is set.
 */
public final class OneShotTrigger extends TriggerBase implements JobController.CompletionCallback {
    public TriggerBinder.TriggerListener callback;

    public OneShotTrigger(JobController jobController) {
        super(jobController);
    }

    @Override
    public void onComplete() {
        dispatchTrigger();
    }

    @Override
    public TriggerBinder.TriggerListener getCallback() {
        return this.callback;
    }

    @Override
    public void setCallback(TriggerBinder.TriggerListener triggerListener) {
        this.callback = triggerListener;
        // A null listener unregisters and a non-null one registers; the check under the scheduler
        // lock keeps registration single even when called repeatedly or concurrently.
        if (triggerListener == null) {
            synchronized (this.scheduler) {
                if (scheduler.hasCallback(this)) {
                    scheduler.removeCallback(this);
                }
            }
        } else {
            synchronized (this.scheduler) {
                if (!scheduler.hasCallback(this)) {
                    scheduler.addCallback(this);
                }
            }
        }
    }
}

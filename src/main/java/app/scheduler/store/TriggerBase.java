package app.scheduler.store;

import app.storage.JobController;
import d.c.b.d.trigger.BaseTrigger;

/**
 * Holds the controller that subclasses register with and read state from.
 */
public abstract class TriggerBase extends BaseTrigger {

    public final JobController scheduler;

    public TriggerBase(JobController jobController) {
        this.scheduler = jobController;
    }

}

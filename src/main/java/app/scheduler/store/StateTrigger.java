package app.scheduler.store;

import app.config.model.LocationSettings;
import app.job.trigger.TriggerBinder;
import app.storage.TaskMonitor;
import d.c.b.d.trigger.BaseTrigger;

/**
 * Fires on every task change regardless of the reported settings; the enabled flag is read but not
 * used.
 */
public final class StateTrigger extends BaseTrigger implements TaskMonitor.TaskListener {

    public TriggerBinder.TriggerListener callback;
    public final TaskMonitor dispatcher;

    public StateTrigger(TaskMonitor taskMonitor) {
        this.dispatcher = taskMonitor;
    }

    @Override
    public void onTaskChanged(LocationSettings locationSettings) {
        boolean z = locationSettings.locationEnabled;
        dispatchTrigger();
    }

    @Override
    public TriggerBinder.TriggerListener getCallback() {
        return this.callback;
    }

    @Override
    public void setCallback(TriggerBinder.TriggerListener triggerListener) {
        this.callback = triggerListener;
        // Add and remove are called unconditionally; repeated calls depend on how the monitor
        // treats duplicates.
        if (triggerListener == null) {
            dispatcher.removeListener(this);
        } else {
            dispatcher.addListener(this);
        }
    }

}

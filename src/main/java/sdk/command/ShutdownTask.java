/*
 * Command that tears down in order. The data collector stops first, then each CollectionListener
 * gets onStop, then scheduling is disabled and the task manager shuts down. State listeners are
 * notified last, after everything has been stopped.
 */
package sdk.command;

import app.core.AppDatabase;
import app.network.telephony.CollectionListener;
import app.task.dispatch.Command;
import app.task.scheduler.AbstractTaskScheduler;

/**
 * Stops the data collection, the collectors, the scheduled jobs and the tasks.
 */
public final class ShutdownTask implements Command {

    @Override
    public void run() {
        components.dataCollector()
                .stop();
        for (CollectionListener collector : components.collectionListeners()) {
            collector.onStop();
        }
        AbstractTaskScheduler.setEnabledDefault(components.schedulerContext(), false, 1, null);
        components.taskManager()
                .shutdown();
        components.sdkState()
                .notifyChanged();
    }

    private final AppDatabase components;


    public ShutdownTask(AppDatabase components) {
        this.components = components;
    }
}

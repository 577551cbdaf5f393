/*
 * Command that resets state in a fixed order: the task manager's tasks first, then the data
 * collector, then a status refresh, and only after that each registered CollectionListener's
 * onReset.
 */
package sdk.command;

import app.core.AppDatabase;
import app.network.telephony.CollectionListener;
import app.task.dispatch.Command;

/**
 * Resets the tasks, the data collection and the collectors.
 */
public final class CleanupTask implements Command {

    @Override
    public void run() {
        components.taskManager()
                .resetTasks();
        components.dataCollector()
                .reset();
        components.sdkStatus()
                .refresh();
        for (CollectionListener collector : components.collectionListeners()) {
            collector.onReset();
        }
    }

    private final AppDatabase components;

    public CleanupTask(AppDatabase components) {
        this.components = components;
    }
}

/*
 * Command that stops the tasks and notifies state listeners. Unlike StopTestTask, it leaves the
 * enabled flag in SDK state untouched.
 */
package sdk.command;

import app.core.AppDatabase;
import app.task.dispatch.Command;

/**
 * Stop all the collecting tasks.
 */
public final class StopServiceTask implements Command {

    @Override
    public void run() {
        components.taskManager()
                .stopTasks();
        components.sdkState()
                .notifyChanged();
    }

    private final AppDatabase components;


    public StopServiceTask(AppDatabase components) {
        this.components = components;
    }
}

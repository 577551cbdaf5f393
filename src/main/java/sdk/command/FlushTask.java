/*
 * Command that disables scheduling through the shared scheduler context and then refreshes SDK
 * status, so the refresh runs after scheduling is off.
 */
package sdk.command;

import app.core.AppDatabase;
import app.task.dispatch.Command;
import app.task.scheduler.AbstractTaskScheduler;

/**
 * Stops the scheduled jobs and refreshes the SDK status.
 */
public final class FlushTask implements Command {

    @Override
    public void run() {
        AbstractTaskScheduler.setEnabledDefault(components.schedulerContext(), false, 1, null);
        components.sdkStatus()
                .refresh();
    }

    private final AppDatabase components;

    public FlushTask(AppDatabase components) {
        this.components = components;
    }
}

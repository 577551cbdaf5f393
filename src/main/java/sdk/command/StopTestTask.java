/*
 * Command that clears the enabled flag in SDK state and refreshes status before the TaskController
 * stops monitoring for the application.
 */
package sdk.command;

import app.core.AppDatabase;
import app.secrets.TaskController;
import app.task.dispatch.Command;

/**
 * Disables the SDK and stops the monitoring.
 */
public final class StopTestTask implements Command {

    @Override
    public void run() {
        components.sdkState()
                .setEnabled(false);
        components.sdkStatus()
                .refresh();
        TaskController.INSTANCE.stopMonitoring(components.application());
    }

    private final AppDatabase components;


    public StopTestTask(AppDatabase components) {
        this.components = components;
    }
}

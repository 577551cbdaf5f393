/*
 * Command that sets the SDK state to enabled and refreshes status before anything else. Tasks are
 * initialised only when data collection is enabled for the application; otherwise the state stays
 * enabled with no tasks started.
 */
package sdk.command;

import app.core.AppDatabase;
import app.secrets.SdkInitialiser;
import app.secrets.TaskController;
import app.task.dispatch.Command;

/**
 * Enables the SDK and initialises the tasks when data collection is enabled.
 */
public final class StartTestTask implements Command {

    @Override
    public void run() {
        components.sdkState()
                .setEnabled(true);
        components.sdkStatus()
                .refresh();
        if (SdkInitialiser.isDataCollectionEnabled(components.application())) {
            TaskController.INSTANCE.initialiseTasks(components.application());
        }
    }

    private final AppDatabase components;


    public StartTestTask(AppDatabase components) {
        this.components = components;
    }
}

/*
 * Command that either initialises the SDK with a secret key or stops tasks, depending on the SDK
 * status. The disabled path stops tasks and notifies state listeners. The enabled path needs the
 * network status to be available and the secret to be non-null before it calls the initialiser.
 */
package sdk.command;

import android.app.Application;

import app.core.AppDatabase;
import app.secrets.SdkInitialiser;
import app.storage.SecretProvider;
import app.task.dispatch.Command;

/**
 * Initialises the SDK when it is enabled, otherwise stops the tasks.
 */
public final class InitTask implements Command {

    @Override
    public void run() {
        final boolean initEnabled = components.sdkStatus()
                .isEnabled();
        final SecretProvider secretProvider = components.secretProvider();

        if (!initEnabled) {
            components.taskManager()
                    .stopTasks();
            components.sdkState()
                    .notifyChanged();
            return;
        }

        final boolean networkProvided = components.networkStatus()
                .isAvailable();
        final String key = secretProvider.getSecret();

        // If either check fails, the command returns without initialising and without notifying
        // state, unlike the disabled path.
        if (!networkProvided || key == null) {
            return;
        }

        final Application application = components.application();

        components.sdkStatus()
                .isEnabled();
        SdkInitialiser.getSdkVersion(application);
        SdkInitialiser.initialise(application, key);
    }

    private final AppDatabase components;

    public InitTask(AppDatabase components) {
        this.components = components;
    }
}

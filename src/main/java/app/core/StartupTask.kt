/*
 * Runs SDK startup once per started flag. It checks validity and loads the config cache. Then,
 * only when valid and not yet started, it initialises crash reporting and secrets, sets up
 * collection, registers triggers and starts the runner. Settings are released and onDone is called
 * on every path.
 */
package app.core

import app.secrets.SdkInitialiser
import app.secrets.SecretsInitialiser
import app.secrets.crash.CrashCatcher
import app.secrets.crash.ExceptionHandler

class StartupTask(val sdk: AppDatabase, val sessionKey: String, val onDone : () -> Unit) : Runnable {
    override fun run() {
        val isInitialized = SdkInitialiser.isValid(sdk.context)
        // Loaded even when the SDK is invalid or already started.
        sdk.configCache.load()

        if (isInitialized) {
            if (!sdk.started.get()) {
                sdk.started.set(true)
                AppSdk.instance.getCrashReporter().init(sessionKey)
                // The catcher is created only once and reused by the default handler installed
                // below.
                if (AppSdk.instance.crashCatcher == null) {
                    AppSdk.instance.crashCatcher = CrashCatcher(AppSdk.instance.getCrashReporter())
                }
                Thread.setDefaultUncaughtExceptionHandler(
                    ExceptionHandler(AppSdk.instance.crashCatcher!!))

                val result: SecretsInitialiser.InitialisedSecretsResult =
                    AppSdk.instance.secretsInitialiser.initialise(sessionKey)
                AppSdk.instance.secretsStore.saveCredentials(result)

                sdk.setupCollection()
                val triggerSyncManager = sdk.triggerSyncManager
                // The lock is held while the triggers are copied into a new list, so registration
                // works on a snapshot and not on the live collection.
                synchronized(triggerSyncManager.getTriggerRegistryDataSource()) {
                    val triggers = ArrayList(triggerSyncManager.getTriggerRegistryDataSource().getTriggers())
                    triggerSyncManager.registerTriggers(triggers, false)
                }

                sdk.runner.start()
                sdk.settingsStore.flush()
            }
        }

        // Runs whether or not startup happened, so callers always get onDone.
        sdk.settingsStore.release()
        onDone()


    }
}

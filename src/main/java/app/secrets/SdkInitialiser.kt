package app.secrets

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.core.AppSdk
import app.core.StartupTask
import app.task.dispatch.ExecutionType
import app.task.dispatch.ForegroundObserver
import app.task.dispatch.BackgroundObserver
import app.task.dispatch.TaskDispatcher
import app.util2.putEnum
import kotlin.jvm.JvmStatic

/**
 * Every entry point calls init on the shared instance first, so any of them can be the first call
 * made in a process.
 */
internal object SdkInitialiser {

    @JvmStatic
    fun getSdkVersion(context: Context): String {
        AppSdk.instance.init(context.applicationContext as Application)
        return AppSdk.instance.getSdkInfo().getVersion()
    }

    @JvmStatic
    fun isDataCollectionEnabled(context: Context): Boolean {
        AppSdk.instance.init(context.applicationContext as Application)
        return AppSdk.instance.getDataCollector().isEnabled
    }

    @JvmStatic
    fun prepare(application: Application) {
        AppSdk.instance.init(application)
        // State of the legacy SDK is taken over before the first initialisation.
        AppSdk.instance.legacyMigration.migrate()
        AppSdk.instance.legacyMigration.writeLegacyPreferences()
    }

    /** The SDK's own enabled flag. */
    @JvmStatic
    fun isEnabled(context: Context): Boolean {
        AppSdk.instance.init(context.applicationContext as Application)
        return AppSdk.instance.sdkSettings().isSdkEnabled()
    }

    /** Start-up runs only for an enabled SDK. */
    @JvmStatic
    fun isValid(context: Context): Boolean = isEnabled(context)

    @JvmStatic
    fun isCollectionEnabled(context: Context): Boolean {
        AppSdk.instance.init(context.applicationContext as Application)
        return AppSdk.instance.collectionSettings().isEnabled()
    }

    /** The client id of the decoded API secret, once the SDK process stored one. */
    @JvmStatic
    fun getClientIdentifier(context: Context): String? {
        AppSdk.instance.init(context.applicationContext as Application)
        return AppSdk.instance.secretProvider().getCredentials()?.id
    }

    @JvmStatic
    fun initialise(context: Context, apiKey: String) {

        AppSdk.instance.init(context.applicationContext as Application)

        // Only the app chosen as data collector does any work here. In every other app this call
        // has no further effect.
        if (AppSdk.instance.getAppContext().isDataCollectorActive()) {
            val appContext = AppSdk.instance.getAppContext()
            // The main app process only dispatches the initialise request with the key. The
            // startup task itself runs in the SDK process branch below.
            if (appContext.getCurrentProcessName() == appContext.getAppPackageName()) {

                TaskDispatcher.dispatch(context, AppSdk.instance.getBundleFactory().create().apply {
                    putEnum(this, "EXECUTION_TYPE", ExecutionType.INITIALISE_SDK)
                    putString("API_KEY", apiKey)
                })

                val listener = AppSdk.instance.getApplicationLifecycleListener()
                try {
                    val lifecycleOwner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
                    AppSdk.instance.getTaskQueue().submit(ForegroundObserver(lifecycleOwner, listener))
                    AppSdk.instance.getTaskQueue().submit(BackgroundObserver(lifecycleOwner, listener))
                } catch (e : Error){
                    e.localizedMessage
                }
            } else if (isInSdkProcess(context)) {
                // The flag is tested and set under its own lock, so concurrent calls queue the
                // startup task once while the flag stays set.
                synchronized(TaskController.initialising) {
                    if (!TaskController.initialising.get()) {
                        TaskController.initialising.set(true)
                        AppSdk.instance.apply {
                            synchronized(this) {
                                getExecutor().execute(StartupTask(this, apiKey) {
                                    with(TaskController) {
                                        AppSdk.instance.getStartupTask().start()
                                        isDataCollectionEnabled(context)
                                        initialiseTasks(context)
                                    }
                                    // Settings edits are committed only after the startup task has
                                    // started and the tasks have been dispatched, inside the
                                    // executor job.
                                    AppSdk.instance.getSettingsEditor().commit()
                                })
                            }
                        }
                    }
                }
            }
        }
    }

    @JvmStatic
    fun isInSdkProcess(context: Context): Boolean {
        AppSdk.instance.init(context.applicationContext as Application)
        val appContext = AppSdk.instance.getAppContext()
        // The SDK runs in its own process named after the package plus this suffix, e.g.
        // "com.example:raltatia_sdk".
        val sdkProcessName = appContext.getAppPackageName() + ":raltatia_sdk"
        return appContext.getCurrentProcessName() == sdkProcessName
    }

}

package app.secrets

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.core.AppSdk
import app.task.dispatch.ExecutionType
import app.task.dispatch.ForegroundObserver
import app.task.dispatch.TaskDispatcher
import com.raltatia.sdk.data.task.TaskSdkService
import app.util2.putEnum
import java.util.concurrent.atomic.AtomicBoolean

/**
 * SdkInitialiser locks on initialising and sets it, so startup is queued once while it stays true.
 */
internal object TaskController {
    @JvmField
    val initialising = AtomicBoolean(false)
    /**
     * Tasks count as enabled once the settings store is ready. Until then initialiseTasks
     * dispatches nothing.
     */
    fun isEnabled(): Boolean = AppSdk.instance.getSettingsStore().isReady()

    fun initialiseTasks(context: Context) {
        if (isEnabled()) {
            TaskDispatcher.dispatch(context, AppSdk.instance.getBundleFactory().create().apply {
                putEnum(this, "EXECUTION_TYPE", ExecutionType.INITIALISE_TASKS)
            })
        }
    }

    fun stopMonitoring(context: Context) {
        // An active dispatcher takes the stop request like any other execution type.
        if (TaskDispatcher.isActive()) {
            TaskDispatcher.dispatch(context, AppSdk.instance.getBundleFactory().create().apply {
                putEnum(this, "EXECUTION_TYPE", ExecutionType.STOP_MONITORING)
            })
        } else {
            // Otherwise the request goes straight to the service
            context.startService(TaskSdkService.createIntent(context, AppSdk.instance.getBundleFactory().create().apply {
                putEnum(this, "EXECUTION_TYPE", ExecutionType.STOP_MONITORING)
            }))
        }

        // Only the foreground observer is submitted here, while initialisation submits both
        // foreground and background observers.
        val listener = AppSdk.instance.getApplicationLifecycleListener()
        try {
            val lifecycleOwner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
            AppSdk.instance.getTaskQueue().submit(ForegroundObserver(lifecycleOwner, listener))
        } catch (e : Error){
            e.localizedMessage
        }

    }
}

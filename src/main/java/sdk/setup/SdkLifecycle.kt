package sdk.setup

import android.content.Context
import app.core.AppSdk
import app.secrets.TaskController
import app.task.dispatch.ExecutionType
import app.task.dispatch.TaskDispatcher
import app.util2.putEnum
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Start and stop of the SDK's data collection. Collection starts only after the SDK process has
 * initialised and while the SDK is enabled.
 */
object SdkLifecycle {
    @JvmField
    val initialised = AtomicBoolean(false)

    @JvmField
    val enabled = AtomicBoolean(false)

    @JvmStatic
    fun canStart(): Boolean = enabled.get() || AppSdk.instance.sdkSettings().isSdkEnabled()

    /** Starts monitoring: the stored tasks are (re)scheduled. */
    @JvmStatic
    fun start(context: Context) {
        TaskDispatcher.dispatch(context, AppSdk.instance.getBundleFactory().create().apply {
            putEnum(this, "EXECUTION_TYPE", ExecutionType.START_MONITORING)
        })
    }

    @JvmStatic
    fun stop(context: Context) {
        TaskController.stopMonitoring(context)
    }
}

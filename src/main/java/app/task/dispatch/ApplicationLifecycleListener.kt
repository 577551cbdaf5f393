package app.task.dispatch

import android.content.Context
import app.util2.putEnum
import android.os.Bundle

/**
 * Tells the SDK process whether the app is visible (SET_APP_VISIBLE).
 */
class ApplicationLifecycleListener(private val context: Context) {
    fun onAppVisibilityChanged(visible: Boolean) {
        val bundle = Bundle()
        putEnum(bundle, "EXECUTION_TYPE", ExecutionType.SET_APP_VISIBLE)
        bundle.putBoolean("APP_VISIBLE", visible)
        TaskDispatcher.dispatch(context, bundle)
    }
}

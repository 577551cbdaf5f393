package app.task.dispatch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * Added on the main thread: reports the app as visible whenever the process comes to the
 * foreground.
 */
class ForegroundObserver(
    private val lifecycleOwner: LifecycleOwner,
    private val listener: ApplicationLifecycleListener
) : Runnable, LifecycleObserver {
    override fun run() {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        listener.onAppVisibilityChanged(true)
    }
}

/*
 * Fans job callbacks that arrive through the CallbackInterface stub out to the registered
 * StateListeners, mapping each callback to the matching listener method. Listeners live in a
 * copy-on-write list that is also locked around registration, removal and each broadcast, and a
 * listener already in the list is not added again. Progress values are filtered: a repeat of the
 * last forwarded value is dropped, and other values are forwarded at most once per 50 ms.
 * onStarted clears that filter state, so a new run begins unthrottled.
 */
package app.broadcast

import android.os.RemoteException
import app.task.dispatch.CallbackInterface
import app.task.dispatch.StateListener
import task.Broadcaster
import task.JobResultCallback
import app.storage.TimestampFormatter
import java.util.concurrent.CopyOnWriteArrayList

class ResultBroadcaster(private val clock: TimestampFormatter)
    : CallbackInterface.Stub(),
    Broadcaster<JobResultCallback> {
    private var listeners = CopyOnWriteArrayList<StateListener>()
    private var lastValue: String = ""
    private var lastUpdateTime: Long = 0

    override fun onResult(runId: String, result: JobResultCallback) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener?.onJobResult(runId, result.key(), result.value())
            }
        }
    }

    @Throws(RemoteException::class)
    override fun onStarted(runId: String) {
        lastValue = ""
        lastUpdateTime = 0
        synchronized(listeners) {
            for (listener in listeners) {
                listener?.onJobStarted(runId)
            }
        }
    }

    override fun registerListener(listener: StateListener?) {
        synchronized(listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    override fun onStateChanged(api: String, type: String, state: String) {
        synchronized(listeners) {
            for (listener in listeners) {
                // State changes reach listeners as log lines that join type and state; type
                // "upload" with state "done" gives "upload: done".
                listener?.onJobLog(api, "$type: $state")
            }
        }
    }

    override fun onFinished(runId: String, type: String, result: JobResultCallback?) {
        synchronized(listeners) {
            for (listener in listeners) {
                // A null result is reported to listeners as an empty string.
                listener?.onJobFinished(runId, type, result?.value() ?: "")

            }
        }
    }

    override fun unregisterListener(listener: StateListener) {
        synchronized(listeners) {

            listeners.size
            listeners.remove(listener)
            listeners.size
        }
    }

    override fun onProgress(runId: String, type: String, result: JobResultCallback) {
        val value = result.value()

        // Identical consecutive values are dropped before the time check, so a repeated value does
        // not move the timer.
        if (value == lastValue) return

        // Forward at most one value per VALUE_RATE_LIMIT milliseconds
        if (lastUpdateTime + VALUE_RATE_LIMIT <= System.currentTimeMillis()) {
            // With lastUpdateTime at 1000, a new value at 1030 is dropped and one at 1050 is
            // forwarded; a dropped value is not kept for later delivery.
            lastUpdateTime = System.currentTimeMillis()
            lastValue = value

            synchronized(listeners) {
                for (listener in listeners) {
                    listener?.onJobProgress(runId, type, value)
                }
            }
        }
    }

    companion object {
        private const val VALUE_RATE_LIMIT = 50L
    }
}

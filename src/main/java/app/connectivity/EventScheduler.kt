/*
 * Coalesces bursts of three connection event kinds, each with its own pending task. A new event
 * cancels its kind's waiting task and submits one that sleeps delayMs, calls the matching
 * handler's refresh, then clears the stored future. Any other ConnectionEvent is ignored.
 */
package app.connectivity

import app.connectivity.ConnectionEvent.CELLULAR_CONNECTED_STATE_UPDATED as FirstEvent
import app.connectivity.ConnectionEvent.WIFI_CONNECTED_STATE_UPDATED as SecondEvent
import app.connectivity.ConnectionEvent.WIFI_ON_OFF as ThirdEvent
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

internal class EventScheduler(
    val delayMs: Long,
    val executor: ThreadPoolExecutor
) {
    /**
     * Set by callers; a null handler means its event kind still waits out the delay but refreshes
     * nothing.
     */
    var firstHandler: Refreshable? = null
    var secondHandler: Refreshable? = null
    var thirdHandler: Refreshable? = null

    var firstFuture: Future<*>? = null
    var secondFuture: Future<*>? = null
    var thirdFuture: Future<*>? = null

    fun onEvent(event: ConnectionEvent) {
        when (event) {
            FirstEvent -> {
                firstFuture = scheduleEvent(event, firstFuture)
            }

            SecondEvent -> {
                secondFuture = scheduleEvent(event, secondFuture)
            }

            ThirdEvent -> {
                thirdFuture = scheduleEvent(event, thirdFuture)
            }
        }
    }

    fun scheduleEvent(event: ConnectionEvent, currentFuture: Future<*>?): Future<*> {
        // A newer event of the same kind replaces the one still waiting
        if (currentFuture != null) {
            // Interrupting wakes the old task from Thread.sleep with an InterruptedException, so
            // its refresh is skipped; with delayMs 500, events at 0 and 300 ms give one refresh
            // near 800 ms.
            currentFuture.cancel(true)
        }
        return executor.submit {
            Thread.sleep(delayMs)

            when (event) {
                FirstEvent -> firstHandler?.refresh()
                SecondEvent -> secondHandler?.refresh()
                ThirdEvent -> thirdHandler?.refresh()
            }

            when(event) {
                FirstEvent -> firstFuture = null
                SecondEvent -> secondFuture = null
                ThirdEvent -> thirdFuture = null
            }
        }
    }
}

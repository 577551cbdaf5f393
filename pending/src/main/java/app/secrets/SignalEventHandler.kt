package app.secrets

import app.connectivity.NetworkComponents
import app.connectivity.NetworkEventListener
import app.connectivity.RequestResult
import app.connectivity.TestContext
import app.storage.SecretProvider
import app.storage.SettingsStore
import app.task.scheduler.AbstractTaskScheduler
import app.core.logging.Logger
import kotlin.text.Charsets

/**
 * Listener for network request results. Nothing is done with an event until the settings store
 * reports ready.
 */
internal class SignalEventHandler(
    private val state: SettingsStore,
    private val serviceController: SecretProvider,
    private val dispatcher: AbstractTaskScheduler,
    private val config: TestContext,
    private val logger: Logger,
    components: NetworkComponents
) : NetworkEventListener.StateCallback {

    private val sink = components.eventListener

    override fun onSettingsChanged(event: RequestResult) {

        val simpleName = event::class.java.simpleName

        // Events that arrive before the store is ready are dropped, not held for later.
        if(!state.isReady()) return
        when (event) {
            is RequestResult.Success -> {
                // The payload bytes are decoded as UTF-8 before the scheduler gets them.
                val messages = String(event.data, Charsets.UTF_8)
                dispatcher.schedule(messages, false, true)
            }
            RequestResult.Pending -> { getSession()}
            RequestResult.Started-> { getSession()}
            is RequestResult.UnknownError -> {
                getSession()
                logger.log("Unknown error. Do nothing : ${event.throwable}")
            }
        }
    }

    fun getSession() : AbstractTaskScheduler.Marker? {
        return null
    }

    override fun onLevelChanged(oldStatus: Int, newStatus: Int) {}

}

package app.jobs.factory

import app.storage.TimestampFormatter
import app.talravan.result.UpdateConfigEvent
import app.task.scheduler.AbstractTaskScheduler
import task.TaskMarker
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the remote config from {api}/config/back and hands it to the config task, which
 * stores it and reschedules the tasks when its hash changed.
 */
class ConfigUpdateJob(
    private val configUpdater: ConfigUpdater,
    private val dateTime: TimestampFormatter,
    marker: TaskMarker
) : BaseJob(marker, MediationType.UPDATE_CONFIG) {

    /** The config task and where the config comes from. */
    class ConfigUpdater(val scheduler: AbstractTaskScheduler, val endpoints: SdkEndpoints)

    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        val api = configUpdater.endpoints.apiEndpoint() ?: return fail("No api endpoint")
        val started = dateTime.now()
        val body = try {
            val connection = URL("$api/config/back").openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                if (connection.responseCode != 200) return fail("Config download failed: ${connection.responseCode}")
                connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
            } finally {
                connection.disconnect()
            }
        } catch (e: java.io.IOException) {
            return fail("Config download failed: $e")
        }
        configUpdater.scheduler.schedule(body, false, true)
        finish(UpdateConfigEvent(dateTime.now() - started, body, body.length.toLong()))
    }
}

package app.jobs.factory

import app.core.NetworkStatus
import app.core.SdkSettings
import app.core.logging.Logger
import app.storage.SecretProvider
import app.storage.TaskRepository
import app.storage.TimestampFormatter
import app.talravan.result.SendResultsEvent
import org.json.JSONArray
import org.json.JSONObject
import task.TaskMarker

/**
 * Sends the stored job results to the data server and deletes those it took. With no list type
 * (send results) each job type goes to {data}/android/v3/<type>; with a list type (send daily
 * results: "daily") all stored results go together to {data}/android/v3/<list type>.
 */
class ResultsJob(
    private val sdkData: SecretProvider,
    private val results: TaskRepository,
    private val uploader: ResultsUploader,
    private val logger: Logger,
    private val dateTime: TimestampFormatter,
    private val sdkState: SdkSettings,
    private val endpoints: SdkEndpoints,
    private val network: NetworkStatus,
    private val listType: List<String>,
    type: MediationType,
    marker: TaskMarker
) : BaseJob(marker, type) {

    override fun start(timestamp: Long, message: String, tag: String, persistent: Boolean) {
        super.start(timestamp, message, tag, persistent)
        if (!sdkState.isEnabled()) return fail("SDK disabled")
        if (!network.isAvailable()) return fail("No network")
        val data = endpoints.dataEndpoint(null) ?: return fail("No data endpoint")
        val started = dateTime.now()
        val byType = results.getAllNames().associateWith { results.findIdsByName(it) }
        val batches = if (listType.isEmpty()) {
            byType.map { (type, ids) -> type.lowercase() to mapOf(type to ids) }
        } else {
            listType.map { it to byType }
        }
        var sent = 0L
        var payload = ""
        for ((path, part) in batches) {
            val array = JSONArray()
            part.forEach { (_, ids) -> results.getByIds(ids).forEach { array.put(JSONObject(it.value())) } }
            if (array.length() == 0) continue
            payload = array.toString()
            if (uploader.upload("$data/android/v3/$path", payload)) {
                part.forEach { (type, ids) -> ids.forEach { results.deleteTask(it, type) } }
                sent += array.length()
            } else {
                logger.log("Results of $path not sent")
            }
        }
        logger.log("Sent $sent results for ${sdkData.getCredentials()?.id}")
        finish(SendResultsEvent(dateTime.now() - started, payload, sent))
    }
}

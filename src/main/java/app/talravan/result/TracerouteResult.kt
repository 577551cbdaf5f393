package app.talravan.result

import device.report.TracerouteResultMapper
import org.json.JSONArray

/** The traceroute job's result: the hops to the endpoint and the events of the run. */
class TracerouteResult(
    id: Long, timestamp: Long, taskName: String?, jobType: String, description: String?, duration: Long,
    @JvmField val traceroute: JSONArray?,
    @JvmField val events: JSONArray?,
    @JvmField val endpoint: String?,
    @JvmField val ipAddress: String?
) : JobResult(id, timestamp, taskName, jobType, description, duration) {
    @JvmField val time: Long = duration

    @Suppress("UNCHECKED_CAST")
    override fun mapper() = TracerouteResultMapper() as serialization.ConfigCache<Any, Any>
}

package app.talravan.result

import org.json.JSONArray
import serialization.ConfigCache

/** The field data job's result: one snapshot a subscription and one of the Wi-Fi. */
class CoreResult(
    id: Long, timestamp: Long, taskName: String?, jobType: String, description: String?, duration: Long,
    @JvmField val items: List<DeviceSnapshot>
) : JobResult(id, timestamp, taskName, jobType, description, duration) {
    override fun mapper() = ConfigCache<Any, Any> {
        mapOf("CORE_RESULT_ITEMS" to JSONArray().also { array -> items.forEach { array.put(it.toJson()) } })
    }
}

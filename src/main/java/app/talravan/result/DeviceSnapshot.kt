package app.talravan.result

import org.json.JSONObject

/** One reading of the field data job: the network a subscription or the Wi-Fi shows at a time. */
class DeviceSnapshot(
    @JvmField val time: Long,
    @JvmField val fields: Map<String, Any?>
) {
    fun toJson(): String = JSONObject().apply {
        put("TIME", time)
        fields.forEach { (key, value) -> put(key, value) }
    }.toString()
}

/*
 * Converts a TaskConfig to and from a JSON object holding a "cross_task_delays" array, passing
 * each element through the injected delay converter and logging exceptions instead of throwing
 * them.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.CrossTaskDelayConfig
import app.config.model.TaskConfig
import app.core.logging.Logger
import org.json.JSONArray
import org.json.JSONObject

class CrossTaskDelayMapper(
    val delayMapper: Converter<JSONObject, CrossTaskDelayConfig>,
    val logger: Logger
) : Converter<JSONObject, TaskConfig> {

    override fun toJson(obj: TaskConfig) = try {
        val arrayItem = obj.crossTaskDelays.map(delayMapper::toJson)
        JSONArray().apply { arrayItem.forEach { put(it) } }
            .let { JSONObject().apply { put("cross_task_delays", it) } }
    } catch (e: Exception) {
        logger.logException(e)
        JSONObject()
    }

    override fun fromJson(obj: JSONObject) = try {
        // A missing array gives an empty list, and elements the delay converter returns as null
        // are dropped. A non-object element throws, and the catch then replaces the whole result
        // with a default TaskConfig.
        val delayConfigs = obj.optJSONArray("cross_task_delays")?.let { items ->
            val delays = mutableListOf<CrossTaskDelayConfig>()
            repeat(items.length()) {
                val item = delayMapper.fromJson(items.getJSONObject(it))
                if (item != null) delays.add(item)
            }
            delays
        } ?: emptyList()
        TaskConfig(crossTaskDelays = delayConfigs)
    } catch (e: Exception) {
        logger.logException(e)
        TaskConfig()
    }
}

/*
 * Converts lists of VideoConfigItem to and from JSON arrays of objects with probability, quality,
 * resource and routine keys. Each list method catches JSONException, logs it and returns an empty
 * array or list, so a single bad element discards the whole list. deserialize passes each element
 * to parseRoutine, which throws instead of recovering.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.VideoConfigItem
import app.core.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class VideoRoutineListJsonMapper(
    private val logger: Logger
) : Converter<JSONArray, List<VideoConfigItem>> {

    override fun serialize(list: List<VideoConfigItem>): JSONArray {
        return try {
            val ja = JSONArray()
            for (item in list) {
                val jo = JSONObject()
                jo.put("probability", item.probability)
                jo.put("quality", item.quality)
                jo.put("resource", item.resource)
                jo.put("routine", item.routine)
                ja.put(jo)
            }
            ja
        } catch (e: JSONException) {
            logger.logError(e)
            JSONArray()
        }
    }

    override fun deserialize(ja: JSONArray): List<VideoConfigItem> {
        return try {
            val items = mutableListOf<VideoConfigItem>()
            for (i in 0 until ja.length()) {
                val jo = ja.getJSONObject(i)
                items.add(parseRoutine(jo))
            }
            items
        } catch (e: JSONException) {
            logger.logError(e)
            emptyList()
        }
    }

    @Throws(JSONException::class)
    fun parseRoutine(jo: JSONObject): VideoConfigItem {
        // Only probability is optional, defaulting to 0. A missing quality, resource or routine
        // throws out of parseRoutine, and deserialize turns that into an empty list.
        val probability = jo.optInt("probability", 0)
        val quality = jo.getString("quality")
        val resource = jo.getString("resource")
        val routine = jo.getString("routine")
        return VideoConfigItem(probability, quality, resource, routine)
    }
}

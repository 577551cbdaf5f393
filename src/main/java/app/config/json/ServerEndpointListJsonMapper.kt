/*
 * Converts between a list of TestServer values and a JSON array of objects with endpoint, name and
 * id keys. It works in both directions through the Converter interface. Any JSONException is
 * logged and replaced by an empty array or list, so one bad entry discards the whole result, not
 * just that entry.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.TestServer
import app.core.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ServerEndpointListJsonMapper(
    private val logger: Logger
) : Converter<JSONArray, List<TestServer>> {

    override fun serialize(list: List<TestServer>): JSONArray {
        return try {
            val ja = JSONArray()
            for (item in list) {
                val jo = JSONObject()
                jo.put("endpoint", item.endpoint)
                jo.put("name", item.name)
                jo.put("id", item.id)
                ja.put(jo)
            }
            ja
        } catch (e: JSONException) {
            logger.logError(e)
            JSONArray()
        }
    }

    override fun deserialize(ja: JSONArray): List<TestServer> {
        return try {
            val items = mutableListOf<TestServer>()
            for (i in 0 until ja.length()) {
                val jo = ja.getJSONObject(i)
                val nextEndpoint = jo.getString("endpoint")
                val name = jo.getString("name")
                // A missing or non-numeric id becomes 0 instead of failing. Endpoint and name are
                // required, and a missing one throws, which empties the list.
                val id = jo.optInt("id", 0)
                items.add(TestServer(nextEndpoint, name, id))
            }
            items
        } catch (e: JSONException) {
            logger.logError(e)
            emptyList()
        }
    }
}

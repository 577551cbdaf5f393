/*
 * Converts lists of UdpConfigItem to and from JSON arrays, with one object of nine fields per
 * item. serialize and deserialize loop over the list or array and hand each element to toJson or
 * parseTest. Those two helpers are public and throw JSONException rather than catching it. The
 * list methods catch that exception, log it and return an empty array or list, so one malformed
 * item discards all items.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.UdpConfigItem
import app.core.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UdpTestListJsonMapper(
    private val logger: Logger
) : Converter<JSONArray, List<UdpConfigItem>> {

    override fun serialize(list: List<UdpConfigItem>): JSONArray {
        return try {
            val ja = JSONArray()
            for (item in list) {
                ja.put(toJson(item))
            }
            ja
        } catch (e: JSONException) {
            logger.logError(e)
            JSONArray()
        }
    }

    override fun deserialize(ja: JSONArray): List<UdpConfigItem> {
        return try {
            val items = mutableListOf<UdpConfigItem>()
            for (i in 0 until ja.length()) {
                val jo = ja.getJSONObject(i)
                items.add(parseTest(jo))
            }
            items
        } catch (e: JSONException) {
            logger.logError(e)
            emptyList()
        }
    }

    @Throws(JSONException::class)
    fun parseTest(jo: JSONObject): UdpConfigItem {
        // Every field is required. getInt and getString throw on a missing key, and parseTest
        // leaves recovery to its caller.
        val echoFactor = jo.getInt("echo_factor")
        val localPort = jo.getInt("local_port")
        val packetsToSend = jo.getInt("number_packets_to_send")
        val packetHeaderByte = jo.getInt("packet_header_size_bytes")
        val payloadLength = jo.getInt("payload_length_bytes")
        val remotePort = jo.getInt("remote_port")
        val targetSendRateKbps = jo.getInt("target_send_rate_kbps")
        val testName = jo.getString("test_name")
        val url = jo.getString("url")

        // Arguments are positional, so their order must match UdpConfigItem's constructor. Local
        // names differ from the JSON keys; for example, packetsToSend is read from
        // number_packets_to_send.
        return UdpConfigItem(
            echoFactor, localPort,
            packetsToSend, packetHeaderByte,
            payloadLength, remotePort, targetSendRateKbps,
            testName, url
        )
    }

    /**
     * Writes the same nine keys that parseTest reads, so an item passed through toJson and then
     * parseTest keeps its values.
     */
    @Throws(JSONException::class)
    fun toJson(item: UdpConfigItem): JSONObject {
        return JSONObject().apply {
            put("echo_factor", item.echoFactor)
            put("local_port", item.localPort)
            put("number_packets_to_send", item.numberPacketsToSend)
            put("packet_header_size_bytes", item.packetHeaderSizeBytes)
            put("payload_length_bytes", item.payloadLengthBytes)
            put("remote_port", item.remotePort)
            put("target_send_rate_kbps", item.targetSendRateKbps)
            put("test_name", item.testName)
            put("url", item.url)
        }
    }
}

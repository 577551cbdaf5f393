/*
 * Maps a UdpConfig to and from a JSON object. The object holds a tests array, whose items are
 * converted by the injected list converter, and a packet-sending-offset flag. Errors are logged,
 * and the result is then an empty object or a default UdpConfig.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.UdpConfig
import app.config.model.UdpConfigItem
import app.core.logging.Logger
import app.util2.optBoolean
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UdpConfigJsonMapper(
    private val testListMapper: Converter<JSONArray, List<UdpConfigItem>>,
    private val logger: Logger
) : Converter<JSONObject, UdpConfig> {

    override fun serialize(udpConfig: UdpConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("tests", testListMapper.serialize(udpConfig.udpConfigItems.orEmpty()))
                put("packet_sending_offset_enabled", udpConfig.packetSendingOffsetEnabled)
            }
        } catch (e: JSONException) {
            logger.logError(e)
            JSONObject()
        }
    }

    override fun deserialize(jsonObject: JSONObject): UdpConfig {
        return try {
            // The tests array is required, and its absence sends control to the fallback below.
            // When optBoolean gives null for the flag, the elvis operator sets it to true.
            UdpConfig(
                udpConfigItems = testListMapper.deserialize(jsonObject.getJSONArray("tests")),
                packetSendingOffsetEnabled = optBoolean(jsonObject, "packet_sending_offset_enabled") ?: true
            )
        } catch (e: JSONException) {
            logger.logError("Can't mapTo() to UdpConfig for input: $jsonObject", e)
            UdpConfig()
        }
    }
}

/*
 * Converts SpeedTestConfig to and from a flat JSON object, passing the nested test config through
 * an injected TestConfig converter. toMap and toModel hold the key layout. toJson and fromJson
 * wrap them so that a JSONException is logged and replaced by an empty object or a default
 * SpeedTestConfig instead of propagating.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.SpeedTestConfig
import app.config.model.TestConfig
import app.core.logging.Logger
import org.json.JSONException
import org.json.JSONObject

class SpeedTestConfigMapper(
    private val testConfigMapper: Converter<JSONObject, TestConfig>,
    private val logger: Logger
) : Converter<JSONObject, SpeedTestConfig> {

    private fun SpeedTestConfig.toMap() = JSONObject().apply {
        put("download_duration_bg", downloadDurationBg)
        put("download_duration_fg", downloadDurationFg)
        put("download_duration_fg_wifi", downloadDurationFgWifi)
        put("download_threads", downloadThreads)
        // The download threshold key is written only when the value is non-null; toModel reads a
        // missing threshold as 0.
        downloadThresholdInKilobytes?.let { put("download_threshold_in_kilobytes", it) }
        put("download_timeout", downloadTimeout)
        put("num_pings", numPings)
        put("ping_max_duration", pingMaxDuration)
        put("ping_timeout", pingTimeout)
        put("ping_wait_time", pingWaitTime)
        put("upload_duration_bg", uploadDurationBg)
        put("upload_duration_fg", uploadDurationFg)
        put("upload_duration_fg_wifi", uploadDurationFgWifi)
        put("upload_threads", uploadThreads)
        uploadThresholdInKilobytes?.let { put("upload_threshold_in_kilobytes", it) }
        put("upload_timeout", uploadTimeout)
        // A null test config is written as JSON null, so toModel reads it back as null.
        put("test_config", testConfig?.let(testConfigMapper::toJson) ?: JSONObject.NULL)
    }

    /**
     * Every key except "test_config" is optional and falls back to the defaults shown; a JSON null
     * "test_config" gives a null test config. Durations and timeouts are Ints; pingWaitTime and
     * both thresholds are Longs.
     */
    private fun JSONObject.toModel() = SpeedTestConfig(
        downloadDurationBg = optInt("download_duration_bg", 5000),
        downloadDurationFg = optInt("download_duration_fg", 10000),
        downloadThreads = optInt("download_threads", 4),
        downloadThresholdInKilobytes = optLong("download_threshold_in_kilobytes", 0),
        downloadTimeout = optInt("download_timeout", 5000),
        numPings = optInt("num_pings", 5),
        pingMaxDuration = optInt("ping_max_duration", 20000),
        pingTimeout = optInt("ping_timeout", 3000),
        pingWaitTime = optLong("ping_wait_time", 50),
        uploadDurationBg = optInt("upload_duration_bg", 5000),
        uploadDurationFg = optInt("upload_duration_fg", 10000),
        uploadThreads = optInt("upload_threads", 4),
        uploadThresholdInKilobytes = optLong("upload_threshold_in_kilobytes", 0),
        uploadTimeout = optInt("upload_timeout", 5000),
        testConfig = if (opt("test_config") == JSONObject.NULL) null else getJSONObject("test_config").let(testConfigMapper::fromJson),
        downloadDurationFgWifi = optInt("download_duration_fg_wifi", 10000),
        uploadDurationFgWifi = optInt("upload_duration_fg_wifi", 10000),
    )

    /**
     * Only JSONException is caught here; anything else thrown while building, including by the
     * test config converter, propagates to the caller.
     */
    override fun toJson(obj: SpeedTestConfig) = try {
        obj.toMap()
    } catch (e: JSONException) {
        logger.logException(e)
        JSONObject()
    }

    /**
     * "test_config" is read with getJSONObject, and opt returns null, not JSONObject.NULL, for an
     * absent key. An object without that key, including an empty one, therefore throws inside
     * toModel. The whole result then becomes SpeedTestConfig() defaults, and every other value in
     * the input is lost.
     */
    override fun fromJson(json: JSONObject) = try {
        json.toModel()
    } catch (e: JSONException) {
        // The full input is logged so the rejected payload can be seen.
        logger.logError("Can't mapTo() to SpeedTestConfig for input: $json", e)
        SpeedTestConfig()
    }
}

/*
 * Converts between a JSON config envelope string and a Result, so input becomes either
 * Result.Success wrapping a Config or Result.Failure holding the cause. fromJson reads the
 * envelope metadata itself and passes each section of the inner measurement config through its own
 * injected converter. toJson writes the same sections under the same keys, so its output is what
 * fromJson and parseConfig read. convert just routes through fromJson, and the class also serves
 * as a ConfigCache.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.BackgroundConfig
import app.config.model.Config
import app.config.model.LocationConfig
import app.config.model.MeasurementConfig
import app.config.model.ReflectionConfig as ReflectionConfig2
import serialization.ConfigCache
import app.config.model.Result
import app.config.model.SpeedTestConfig
import app.config.model.TaskConfig
import app.config.model.TaskItemConfig
import app.config.model.TracerouteConfig
import app.config.model.UdpConfig
import app.config.model.VideoConfig
import org.json.JSONArray
import org.json.JSONObject

/**
 * Config envelope mapper, the underlying structure format is as follows:
 *
 * {
 * 	    "content": {
 *          "config":  <MEASUREMENT_CONFIG>,
 *          "metaId": <META_ID>,
 *          "config_id": <CONFIG_ID>,
 *          "lastModifiedAt": <LAST_MODIFIED_AT>,
 *          "config_hash": <CONFIG_HASH>,
 *          "cohort_id": <COHORT_ID>
 *      }
 * }
 */
class ConfigEnvelopeMapper(
    private val backgroundMapper: Converter<JSONObject, BackgroundConfig>,
    private val taskListMapper: Converter<JSONArray, List<TaskItemConfig>>,
    private val locationMapper: Converter<JSONObject, LocationConfig>,
    private val udpMapper: Converter<JSONObject, UdpConfig>,
    private val speedTestMapper: Converter<JSONObject, SpeedTestConfig>,
    private val videoMapper: Converter<JSONObject, VideoConfig>,
    private val reflectionMapper: Converter<JSONObject, ReflectionConfig2>,
    private val taskConfigMapper: Converter<JSONObject, TaskConfig>,
    private val tracerouteMapper: Converter<JSONObject, TracerouteConfig>
) : Converter<String, Result>, ConfigCache<String, Result> {

    /**
     * Gives the same result as fromJson: blank or malformed input yields a Failure rather than an
     * exception.
     */
    override fun convert(scope: String): Result = fromJson(scope)


    /**
     * Only a Success is written; any other Result becomes an empty string, which fromJson rejects
     * as blank, so a stored failure reads back as a Failure with a new exception.
     */
    override fun toJson(obj: Result) = if (obj !is Result.Success) "" else JSONObject().apply {
        put("content", JSONObject().apply {
            val config = obj.config
            put("lastModifiedAt", config.lastModifiedAt)
            put("metaId", config.metaId)
            put("config_id", config.configId)
            put("config_hash", config.configHash)
            put("cohort_id", config.cohortId)
            // Each section goes to its own converter and is nested under the key parseConfig reads
            // back; tasks is a JSONArray and the others are JSONObjects.
            put("config", config.measurementConfig.run {
                JSONObject().apply {
                    put("background", backgroundMapper.toJson(backgroundConfig))
                    put("task_config", taskConfigMapper.toJson(taskConfig))
                    put("tasks", taskListMapper.toJson(taskItemConfigs))
                    put("location", locationMapper.toJson(locationConfig))
                    put("udp", udpMapper.toJson(udpConfig))
                    put("speedtest", speedTestMapper.toJson(speedTestConfig))
                    put("video", videoMapper.toJson(videoConfig))
                    put("reflection", reflectionMapper.toJson(reflectionConfig))
                    put("traceroute", tracerouteMapper.toJson(tracerouteConfig))
                }
            })
        })
    }.toString()

    /**
     * Blank input is rejected up front; any exception from the parse below, whether a missing key,
     * a wrong type or a throw from a section converter, is caught and returned as a Failure.
     */
    override fun fromJson(json: String) = if (json.isBlank()) {
        Result.Failure(
            IllegalArgumentException("Cannot construct config from blank string")
        )
    } else try {
        JSONObject(json)
            .getJSONObject("content")
            .run {
                // config, lastModifiedAt, metaId, config_id and config_hash, like content above,
                // are required: a get* call throws when the key is missing, which ends the parse
                // in a Failure.
                val configRoot = getJSONObject("config")
                val version = getString("lastModifiedAt")
                val metaId = getInt("metaId")
                val configId = getInt("config_id")
                val configHash = getString("config_hash")
                // cohort_id is optional; when it is absent, optString gives an empty string rather
                // than null.
                val overrideCohort = optString("cohort_id")
                val config = parseConfig(configRoot)
                Config(
                    metaId = metaId,
                    configId = configId,
                    lastModifiedAt = version,
                    configHash = configHash,
                    measurementConfig = config,
                    cohortId = overrideCohort
                )
            }
            .let(Result::Success)
    } catch (e: Exception) {
        Result.Failure(e)
    }

    /**
     * A missing or non-object section becomes an empty JSONObject (an empty JSONArray for tasks),
     * so that section's converter applies its own defaults; a config with no "udp" key still gets
     * a UdpConfig built from {}. Unlike fromJson, this method catches nothing, so a converter's
     * exception reaches the caller.
     */
    fun parseConfig(config: JSONObject) = MeasurementConfig(
        backgroundConfig = (config.optJSONObject("background") ?: JSONObject())
            .let(backgroundMapper::fromJson),
        taskConfig = (config.optJSONObject("task_config") ?: JSONObject())
            .let(taskConfigMapper::fromJson),
        taskItemConfigs = (config.optJSONArray("tasks") ?: JSONArray())
            .let(taskListMapper::fromJson),
        locationConfig = (config.optJSONObject("location") ?: JSONObject())
            .let(locationMapper::fromJson),
        udpConfig = (config.optJSONObject("udp") ?: JSONObject())
            .let(udpMapper::fromJson),
        speedTestConfig = (config.optJSONObject("speedtest") ?: JSONObject())
            .let(speedTestMapper::fromJson),
        videoConfig = (config.optJSONObject("video") ?: JSONObject())
            .let(videoMapper::fromJson),
        reflectionConfig = (config.optJSONObject("reflection") ?: JSONObject())
            .let(reflectionMapper::fromJson),
        tracerouteConfig = (config.optJSONObject("traceroute") ?: JSONObject())
            .let(tracerouteMapper::fromJson),
    )
}

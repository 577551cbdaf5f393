/*
 * Converts ScheduleConfig to and from a JSON object with time fields in milliseconds, writing and
 * reading the same eight keys and logging a JSONException instead of throwing it.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.ScheduleConfig
import app.core.logging.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Maps a [ScheduleConfig] to a [JSONObject] and vice versa.
 */
class ScheduleMapper(
    private val logger: Logger
) : Converter<JSONObject, ScheduleConfig> {
    /**
     * A JSONException while writing is logged and gives an empty object, which fromJson reads back
     * as the all-default schedule rather than the original values.
     */
    override fun toJson(obj: ScheduleConfig) = try {
        JSONObject().apply {
            put("initial_delay_in_ms", obj.initialDelayInMillis)
            put("repeat_period_in_ms", obj.repeatPeriodInMillis)
            put("spacing_delay_in_ms", obj.spacingDelayInMillis)
            put("repeat_count", obj.repeatCount)
            put("backoff_enabled", obj.backoffEnabled)
            put("manual_execution", obj.manualExecution)
            put("consent_required", obj.consentRequired)
            put("schedule_type", obj.scheduleType)
        }
    } catch (e: JSONException) {
        logger.logException(e)
        JSONObject()
    }

    /**
     * Missing keys fall back field by field: times to 0, repeat_count to -1, consent_required to
     * true, the other two flags to false and schedule_type to "ROLLING_WINDOW". An empty object
     * therefore gives a schedule with no delays that requires consent.
     */
    override fun fromJson(json: JSONObject) = try {
        ScheduleConfig(
            initialDelayInMillis = json.optLong("initial_delay_in_ms", 0),
            repeatPeriodInMillis = json.optLong("repeat_period_in_ms", 0),
            repeatCount = json.optInt("repeat_count", -1),
            backoffEnabled = json.optBoolean("backoff_enabled", false),
            manualExecution = json.optBoolean("manual_execution", false),
            consentRequired = json.optBoolean("consent_required", true),
            scheduleType = json.optString("schedule_type", "ROLLING_WINDOW"),
            spacingDelayInMillis = json.optLong("spacing_delay_in_ms", 0)
        )
    } catch (e: JSONException) {
        logger.logException(e)
        ScheduleConfig()
    }
}

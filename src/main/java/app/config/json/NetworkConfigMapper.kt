/*
 * Converts BackgroundConfig to and from a flat JSON object with one key per field, logging a
 * JSONException and returning an empty or default value instead.
 */
package app.config.json

import app.config.json.JsonConverter as Converter
import app.config.model.BackgroundConfig
import app.core.logging.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Mapper for [BackgroundConfig] objects.
 */
class NetworkConfigMapper(
    private val logger: Logger
) : Converter<JSONObject, BackgroundConfig> {
    /**
     * Writes the same six keys that fromJson reads.
     */
    override fun toJson(obj: BackgroundConfig) = try {
        JSONObject().apply {
            put("five_g_fields_collection_enabled", obj.is5gFieldsCollectionEnabled)
            put("regex_nrstate", obj.regexNrState)
            put("ip_collection_enabled", obj.ipCollectionEnabled)
            put("ip_lookup_url", obj.ipLookupUrl)
            put("max_reports_per_upload", obj.maxReportsPerUpload)
            put("cell_info_updater_method", obj.cellInfoUpdaterMethod)
        }
    } catch (e: JSONException) {
        logger.logException(e)
        JSONObject()
    }

    /**
     * Every key is optional and falls back to the literal default beside it, so even an empty
     * object builds a full config; for example, no "max_reports_per_upload" gives 500 and no
     * "ip_collection_enabled" gives true.
     */
    override fun fromJson(json: JSONObject) = try {
        BackgroundConfig(
            is5gFieldsCollectionEnabled = json.optBoolean("five_g_fields_collection_enabled", false),
            regexNrState = json.optString("regex_nrstate", "(?<=nrState=)(.*?)(?=\\W)"),
            ipCollectionEnabled = json.optBoolean("ip_collection_enabled", true),
            ipLookupUrl = json.optString("ip_lookup_url", "https://api64.ipify.org?format=txt"),
            maxReportsPerUpload = json.optInt("max_reports_per_upload", 500),
            cellInfoUpdaterMethod = json.optInt("cell_info_updater_method", 1)
        )
    } catch (e: JSONException) {
        // Only JSONException is caught; other exceptions reach the caller.
        logger.logException(e)
        BackgroundConfig()
    }
}

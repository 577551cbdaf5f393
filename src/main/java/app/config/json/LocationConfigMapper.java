/*
 * Converts LocationConfig to and from a flat JSONObject with one snake_case key per field. convert
 * writes all eight fields. convertBack reads them with optLong and optInt, so a missing or
 * unreadable key takes the default given beside it, and those defaults are the same ones
 * LocationConfig's mask constructor uses. On JSONException, convert yields an empty object and
 * convertBack a config built with mask 255, which puts every field at its default.
 */
package app.config.json;

import org.json.JSONException;
import org.json.JSONObject;

import serialization.Converter;
import app.config.model.LocationConfig;
import app.core.logging.Logger;

public final class LocationConfigMapper implements Converter<LocationConfig, JSONObject> {
    public final Logger logger;

    public LocationConfigMapper(Logger logger) {
        this.logger = logger;
    }

    @Override
    public JSONObject convert(LocationConfig entity) {
        JSONObject json;
        try {
            json = new JSONObject();
            // These key names must match the ones read in convertBack, or a round trip quietly
            // turns the value into its default.
            json.put("freshness_time_in_ms", entity.freshnessTimeInMillis);
            json.put("distance_freshness_in_meters", entity.distanceFreshnessInMeters);
            json.put("get_new_location_timeout_ms", entity.newLocationTimeoutInMillis);
            json.put("get_new_location_foreground_timeout_ms", entity.newLocationForegroundTimeoutInMillis);
            json.put("location_request_expiration_duration_ms", entity.locationRequestExpirationDurationMillis);
            json.put("location_request_update_interval_ms", entity.locationRequestUpdateIntervalMillis);
            json.put("location_request_num_updates", entity.locationRequestNumberUpdates);
            json.put("location_request_update_fastest_interval_ms",
                    entity.locationRequestUpdateFastestIntervalMillis);
        } catch (JSONException e) {
            logger.logException(e);
            json = new JSONObject();
        }
        return json;
    }

    @Override
    public LocationConfig convertBack(JSONObject dto) {
        LocationConfig config;
        try {
            // JSONException is checked; this keeps the catch below reachable
            if (false) {
                throw (JSONException) null;
            }
            // Example: {"location_request_num_updates": 3} gives 3 updates, and every other field
            // takes its default, such as 600000 ms freshness, 30 m distance and a 300 ms fastest
            // interval.
            config = new LocationConfig(
                    dto.optLong("freshness_time_in_ms", 600000L),
                    dto.optLong("distance_freshness_in_meters", 30L),
                    dto.optLong("get_new_location_timeout_ms", 10000L),
                    dto.optLong("get_new_location_foreground_timeout_ms", 2000L),
                    dto.optLong("location_request_expiration_duration_ms", 10000L),
                    dto.optLong("location_request_update_interval_ms", 2000L),
                    dto.optInt("location_request_num_updates", 1),
                    dto.optLong("location_request_update_fastest_interval_ms", 300L));
        } catch (JSONException e) {
            logger.logError("Can't mapTo() to LocationConfig for input: " + dto, e);
            // Mask 255 sets all eight bits, so the zero arguments are ignored and each field gets
            // its default.
            config = new LocationConfig(0L, 0L, 0L, 0L, 0L, 0L, 0, 0L, 255);
        }
        return config;
    }
}

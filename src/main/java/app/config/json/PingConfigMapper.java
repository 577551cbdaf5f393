/*
 * Maps a TracerouteConfig to and from a JSONObject that holds an endpoints array, a hop limit, a
 * repeat count and minimum and maximum response waits. The endpoints list passes through
 * AppContext helpers in both directions. convert returns null if a put fails, while convertBack
 * returns a no-argument TracerouteConfig for a null input or a JSONException.
 */
package app.config.json;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import serialization.Converter;
import app.config.model.TracerouteConfig;
import app.core.logging.Logger;
import app.util2.AppContext;
public final class PingConfigMapper implements Converter<TracerouteConfig, JSONObject> {
    public final Logger logger;

    public PingConfigMapper(Logger logger) {
        this.logger = logger;
    }

    @Override
    public JSONObject convert(TracerouteConfig entity) {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("endpoints", AppContext.toJsonArray(entity.endpoints));
            json.put("max_hops", entity.maxHops);
            json.put("send_request_number_times", entity.sendRequestNumberTimes);
            json.put("min_wait_response_ms", entity.minWaitResponseMs);
            json.put("max_wait_response_ms", entity.maxWaitResponseMs);
        } catch (JSONException e) {
            logger.logException(e);
            // Callers get null here, not the empty object that the other mappers in this package
            // return.
            json = null;
        }
        return json;
    }

    @Override
    public TracerouteConfig convertBack(JSONObject dto) {
        TracerouteConfig config;
        if (dto == null) {
            config = new TracerouteConfig();
        } else {
            try {
                // optJSONArray gives null when the key is missing or is not an array, which leads
                // to an empty endpoint list rather than an exception.
                JSONArray endpointsArray = dto.optJSONArray("endpoints");
                List endpoints = endpointsArray != null
                        ? AppContext.jsonArrayToStringList(endpointsArray)
                        : CollectionsKt.emptyList();
                // Missing keys fall back to 30 hops, 3 sends, and waits of 100 ms and 1000 ms.
                int maxHops = dto.optInt("max_hops", 30);
                int sendRequestNumberTimes = dto.optInt("send_request_number_times", 3);
                long minWaitResponseMs = dto.optLong("min_wait_response_ms", 100L);
                long maxWaitResponseMs = dto.optLong("max_wait_response_ms", 1000L);
                config = new TracerouteConfig(endpoints, maxHops, sendRequestNumberTimes, minWaitResponseMs,
                        maxWaitResponseMs);
            } catch (JSONException e) {
                logger.logException(e);
                config = new TracerouteConfig();
            }
        }
        return config;
    }
}

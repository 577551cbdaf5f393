/*
 * Maps a ReflectionConfig to and from a JSONObject for the Converter interface. convert hands back
 * the JSONObject held in the entity's reflection field, and convertBack passes the JSON to the
 * ReflectionConfig constructor. Both catch JSONException, log it through the injected logger and
 * fall back to an empty JSONObject or a no-argument ReflectionConfig.
 */
package app.config.json;

import org.json.JSONException;
import org.json.JSONObject;

import serialization.Converter;
import app.config.model.ReflectionConfig;
import app.core.logging.Logger;

public final class JsonConfigMapper implements Converter<ReflectionConfig, JSONObject> {
    public final Logger logger;

    public JsonConfigMapper(Logger logger) {
        this.logger = logger;
    }

    @Override
    public JSONObject convert(ReflectionConfig entity) {
        JSONObject reflection;
        try {
            // JSONException is checked; this keeps the catch below reachable
            if (false) {
                throw (JSONException) null;
            }
            // The result is the same object the entity holds, so edits to the returned JSON also
            // change the entity.
            reflection = entity.reflection;
        } catch (JSONException e) {
            logger.logException(e);
            reflection = new JSONObject();
        }
        return reflection;
    }

    @Override
    public ReflectionConfig convertBack(JSONObject dto) {
        ReflectionConfig config;
        try {
            // JSONException is checked; this keeps the catch below reachable
            if (false) {
                throw (JSONException) null;
            }
            config = new ReflectionConfig(dto);
        } catch (JSONException e) {
            logger.logException(e);
            config = new ReflectionConfig();
        }
        return config;
    }
}

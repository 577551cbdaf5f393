/*
 * Maps a CrossTaskDelayConfig, made of a delay in milliseconds plus a list of trigger strings, to
 * and from JSON. Both directions catch any Exception, log it and return an empty JSONObject or a
 * no-argument CrossTaskDelayConfig.
 */
package app.config.json;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import serialization.Converter;
import app.config.model.CrossTaskDelayConfig;
import app.core.logging.Logger;
import app.util2.AppContext;
public final class TriggerConfigMapper implements Converter<CrossTaskDelayConfig, JSONObject> {
    public final Logger logger;

    public TriggerConfigMapper(Logger logger) {
        this.logger = logger;
    }

    @Override
    public JSONObject convert(CrossTaskDelayConfig entity) {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("delay_in_ms", entity.delayInMillis);
            json.put("triggers", AppContext.toJsonArray(entity.triggers));
        } catch (Exception e) {
            logger.logException(e);
            json = new JSONObject();
        }
        return json;
    }

    @Override
    public CrossTaskDelayConfig convertBack(JSONObject dto) {
        CrossTaskDelayConfig config;
        try {
            // Unlike the triggers, the delay is required. getLong throws when the key is absent or
            // not numeric, and a null dto throws NullPointerException; both cases end in the
            // default config below.
            long delayInMs = dto.getLong("delay_in_ms");
            JSONArray triggersArray = dto.optJSONArray("triggers");
            List triggers = triggersArray != null ? AppContext.jsonArrayToStringList(triggersArray) : CollectionsKt.emptyList();
            config = new CrossTaskDelayConfig(delayInMs, triggers);
        } catch (Exception e) {
            logger.logException(e);
            config = new CrossTaskDelayConfig();
        }
        return config;
    }
}

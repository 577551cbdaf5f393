package app.config2;

import app.sdk.measure.core.base.config.MeasurementProvider;

import org.json.JSONObject;

/**
 * Provider built from an empty JSON object, returned when no real server can be picked.
 */
public class EmptyTestConfig extends MeasurementProvider {

    public EmptyTestConfig() {
        super(new JSONObject());
    }
}

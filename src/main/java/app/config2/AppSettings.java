package app.config2;

import app.sdk.measure.core.base.config.ConfigProvider;

import app.util2.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed config sections. Every section is non-null from construction on and starts as
 * an empty object.
 */
public class AppSettings implements ConfigProvider {

    public JsonConfig content;
    public JsonConfig speedtestConfig;
    public JsonConfig testConfig;
    public JsonConfig backgroundConfig;
    public JsonConfig videoConfig;
    public JsonConfig udpConfig;
    public JsonConfig reflectionConfig;

    public AppSettings() {
        synchronized (this) {
            this.content = new JsonConfig(new JSONObject());
            this.speedtestConfig = new JsonConfig(new JSONObject());
            this.testConfig = new JsonConfig(new JSONObject());
            this.backgroundConfig = new JsonConfig(new JSONObject());
            this.videoConfig = new JsonConfig(new JSONObject());
            this.udpConfig = new JsonConfig(new JSONObject());
            this.reflectionConfig = new JsonConfig(new JSONObject());
        }
    }

    public long getLocationMaxAgeMs() {
        JSONObject cfg = backgroundConfig.json;
        // Defaults to 600000 ms (10 minutes) when the key is missing.
        return cfg.optLong("location_max_age_ms", 10 * 60_000);
    }

    // Thresholds are chosen by the ordinal of the network type for the given code
    public int getServerSelectionLatencyThreshold(int networkCode) {
        switch (AppContext.toRadioTechnology(networkCode).ordinal()) {
            case 0:
                return testConfig.json.optInt("server_selection_latency_threshold", 90);
            case 1:
                return testConfig.json.optInt("server_selection_latency_threshold_2g", 415);
            case 2:
                return testConfig.json.optInt("server_selection_latency_threshold_2gp", 415);
            case 3:
                return testConfig.json.optInt("server_selection_latency_threshold_3g", 95);
            case 4:
                return testConfig.json.optInt("server_selection_latency_threshold_3gp", 80);
            case 5:
                return testConfig.json.optInt("server_selection_latency_threshold_4g", 50);
            // Ordinals above 5 fall back to 90, the same default as ordinal 0.
            default:
                return 90;
        }
    }

    public String getNrStateRegex() {
        // The default captures the text after nrState= up to the next non-word character. For
        // example, "nrState=CONNECTED," yields CONNECTED, and with no non-word character after the
        // value there is no match.
        return backgroundConfig.getStringOr("regex_nrstate", "(?<=nrState=)(.*?)(?=\\W)");
    }

    /**
     * A missing test_config key yields an empty object, so testConfig ends up empty rather than
     * stale.
     */
    public final synchronized void updateTestConfig() {
        try {
            JSONObject jsonObject = speedtestConfig.getJsonObject("test_config");
            testConfig = new JsonConfig(jsonObject);
        } catch (Exception e) {
            testConfig = new JsonConfig(new JSONObject());
        }
    }

    // The operator filter of the video and UDP tests: when on, their network reader reports the
    // operator only for this MCC+MNC.
    public boolean isEnabled() {
        return backgroundConfig.getBooleanOr("operator_filter_enabled", false);
    }

    public String getKey() {
        return backgroundConfig.getStringOr("operator_filter", "");
    }

    public boolean isFiveGFieldsCollectionEnabled() {
        return backgroundConfig.getBooleanOr("five_g_fields_collection_enabled", false);
    }

    /**
     * Sections are read from content, so content must be parsed first. Each section falls back to
     * empty on its own failure, and unparsable input leaves every section empty.
     */
    public final void parseConfig(String json) throws JSONException {
        synchronized (this) {
            try {
                JSONObject object = new JSONObject(json);
                content = new JsonConfig(object.getJSONObject("content"));
            } catch (Exception e) {
                content = new JsonConfig(new JSONObject());
            }
        }
        synchronized (this) {
            try {
                JSONObject jsonObject = content.getJsonObject("config").getJSONObject("background");
                backgroundConfig = new JsonConfig(jsonObject);
            } catch (Exception e) {
                backgroundConfig = new JsonConfig(new JSONObject());
            }
        }
        synchronized (this) {
            try {
                JSONObject jsonObject = content.getJsonObject("config").getJSONObject("speedtest");
                speedtestConfig = new JsonConfig(jsonObject);
                // Must follow the assignment above, because testConfig is derived from
                // speedtestConfig.
                updateTestConfig();
            } catch (Exception e) {
                speedtestConfig = new JsonConfig(new JSONObject());
            }
        }
        synchronized (this) {
            try {
                JSONObject jsonObject = content.getJsonObject("config").getJSONObject("video");
                videoConfig = new JsonConfig(jsonObject);
            } catch (Exception e) {
                videoConfig = new JsonConfig(new JSONObject());
            }
        }
        try {
            JSONObject jsonObject = content.getJsonObject("config").getJSONObject("udp");
            udpConfig = new JsonConfig(jsonObject);
        } catch (Exception e) {
            udpConfig = new JsonConfig(new JSONObject());
        }
        try {
            JSONObject jsonObject = content.getJsonObject("config").getJSONObject("reflection");
            reflectionConfig = new JsonConfig(jsonObject);
        } catch (Exception e) {
            reflectionConfig = new JsonConfig(new JSONObject());
        }
    }

}

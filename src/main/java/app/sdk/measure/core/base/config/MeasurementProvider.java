package app.sdk.measure.core.base.config;

import org.json.JSONObject;

/**
 * One entry of a test list of the remote config (for example a video test of
 * config.video.tests): which player/service it is (name), what to fetch (host: a video id or a
 * media URL), its quality label, its weight for the random pick (AppConfig.selectServer) and its
 * time limits in ms (-1 when the entry gives none).
 */
public class MeasurementProvider {
    public String name;
    public String host;
    public String label;
    public int weight;
    public long duration;
    public long globalTimeout;
    public long initialisationTimeout;
    public long bufferingTimeout;
    public long seekingTimeout;

    public MeasurementProvider(JSONObject json) {
        this.name = json.optString("name", "");
        this.host = json.optString("host", "");
        this.label = json.optString("label", "");
        this.weight = json.optInt("weight", 0);
        this.duration = json.optLong("duration", -1L);
        this.globalTimeout = json.optLong("global_timeout", -1L);
        this.initialisationTimeout = json.optLong("initialisation_timeout", -1L);
        this.bufferingTimeout = json.optLong("buffering_timeout", -1L);
        this.seekingTimeout = json.optLong("seeking_timeout", -1L);
    }

    @Override
    public String toString() {
        return "MeasurementProvider{name='" + name + "', host='" + host + "', label='" + label
                + "', weight=" + weight + '}';
    }
}

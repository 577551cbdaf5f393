package app.speed.sdk.engine.core.config;

import app.config2.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Speed-test engine settings read from the "speedtest" section of the remote config (durations in
 * ms, thread counts, ping settings) and its "test_config" (test servers, server selection).
 * The count names are the engine's: durations are used as the step lengths.
 */
public class TestConfig {
    /** download_duration_fg: manual test, not on Wi-Fi. */
    public int lowLatencyCount = 10000;
    /** download_duration_fg_wifi: manual test on Wi-Fi. */
    public int highLatencyCount = 5000;
    /** download_duration_bg: background test. */
    public int downloadStepCount = 5000;
    /** upload_duration_fg: manual test, not on Wi-Fi. */
    public int uploadStepCount = 10000;
    /** upload_duration_fg_wifi: manual test on Wi-Fi. */
    public int pingCount = 10000;
    /** upload_duration_bg: background test. */
    public int uploadPingCount = 5000;
    /** download_threads */
    public int threadCount = 4;
    /** upload_threads */
    public int packetCount = 4;
    /** num_pings */
    public int pingRounds = 5;
    public int pingTimeout = 3000;
    public int pingWaitTime = 50;
    public int pingMaxDuration = 20000;
    public int downloadTimeout = 5000;
    public int uploadTimeout = 5000;
    public long downloadThresholdBytes = 0;
    public long uploadThresholdBytes = 0;
    public String serverSelectionMethod = "max_latency_threshold";
    public boolean waitForDnsResolution = false;
    /** latency_servers */
    public List<Endpoint> pingHosts = new ArrayList<>();
    public List<Endpoint> downloadServers = new ArrayList<>();
    public List<Endpoint> uploadServers = new ArrayList<>();
    /** The settings the config came from (per-generation latency thresholds); null for defaults. */
    public AppSettings settings;

    public TestConfig() {
    }

    public static TestConfig fromSettings(AppSettings settings) {
        TestConfig c = new TestConfig();
        c.settings = settings;
        if (settings == null) return c;
        JSONObject s = settings.speedtestConfig.json;
        c.downloadStepCount = s.optInt("download_duration_bg", c.downloadStepCount);
        c.lowLatencyCount = s.optInt("download_duration_fg", c.lowLatencyCount);
        c.highLatencyCount = s.optInt("download_duration_fg_wifi", c.highLatencyCount);
        c.uploadPingCount = s.optInt("upload_duration_bg", c.uploadPingCount);
        c.uploadStepCount = s.optInt("upload_duration_fg", c.uploadStepCount);
        c.pingCount = s.optInt("upload_duration_fg_wifi", c.pingCount);
        c.threadCount = s.optInt("download_threads", c.threadCount);
        c.packetCount = s.optInt("upload_threads", c.packetCount);
        c.pingRounds = s.optInt("num_pings", c.pingRounds);
        c.pingTimeout = s.optInt("ping_timeout", c.pingTimeout);
        c.pingWaitTime = s.optInt("ping_wait_time", c.pingWaitTime);
        c.pingMaxDuration = s.optInt("ping_max_duration", c.pingMaxDuration);
        c.downloadTimeout = s.optInt("download_timeout", c.downloadTimeout);
        c.uploadTimeout = s.optInt("upload_timeout", c.uploadTimeout);
        c.downloadThresholdBytes = s.optLong("download_threshold_in_kilobytes", 0) * 1024;
        c.uploadThresholdBytes = s.optLong("upload_threshold_in_kilobytes", 0) * 1024;
        JSONObject t = settings.testConfig.json;
        c.serverSelectionMethod = t.optString("server_selection_method", c.serverSelectionMethod);
        c.waitForDnsResolution = t.optBoolean("wait_for_dns_resolution_before_starting_latency_test", false);
        c.pingHosts = servers(t.optJSONArray("latency_servers"));
        c.downloadServers = servers(t.optJSONArray("download_servers"));
        c.uploadServers = servers(t.optJSONArray("upload_servers"));
        return c;
    }

    /** One bad entry empties the list. */
    public static List<Endpoint> servers(JSONArray array) {
        List<Endpoint> list = new ArrayList<>();
        if (array == null) return list;
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new Endpoint(o.getString("name"), o.getString("endpoint")));
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    /** Largest latency (ms) a download/upload server may have, for the given mobile network type. */
    public int latencyThreshold(int networkType) {
        return settings != null ? settings.getServerSelectionLatencyThreshold(networkType) : 90;
    }
}

package app.config2;

import app.measurement.MeasurementType;
import app.telemetry.storage.DeviceState;
import app.telemetry.storage.IpPreferences;
import app.sdk.measure.core.base.config.MeasurementProvider;
import app.speed.sdk.engine.core.config.TestConfig;
import app.sdk.measure.core.base.net.udp.DefaultUdpTest;
import app.sdk.measure.core.base.net.udp.UdpTest;
import app.net.detect.StringUtils;

import app.util2.AppContext;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide settings holder, reached through getInstance.
 */
public class AppConfig {
    public final AppSettings config = new AppSettings();
    public TestConfig testSettings = new TestConfig();
    public static Map<MeasurementType, String> exoPlayerNames;

    static {
        exoPlayerNames = new HashMap<>();
        exoPlayerNames.put(MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST, "ExoPlayer-youtube");
        exoPlayerNames.put(MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST, "ExoPlayer-raltatia");
        exoPlayerNames.put(MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST, "ExoPlayer-facebook");
        exoPlayerNames.put(MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST, "ExoPlayer-netflix");
    }

    /**
     * Private so the holder is the only creator. Any stored config is loaded once, on creation.
     */
    private AppConfig() {

        loadDefaultConfig();
    }

    public static AppConfig getInstance() {
        return ConfigHolder.INSTANCE;
    }

    public MeasurementProvider selectServer(List<MeasurementProvider> servers) {
        // No servers yields an empty provider instead of failing.
        if (servers.isEmpty()) return new EmptyTestConfig();
        int[] weights = new int[servers.size()];
        for (int i = 0; i < servers.size(); i++) {
            weights[i] = servers.get(i).weight;
        }
        int selectedIndex = DeviceState.pickWeighted(weights);
        MeasurementProvider selected = new EmptyTestConfig();
        // An index outside the list also falls back to the empty provider.
        try {
            selected = servers.get(selectedIndex);
        } catch (IndexOutOfBoundsException e) {
        }
        return selected;
    }

    public UdpTest pickRandomTest() {
        List<UdpTest> tests = new ArrayList<>();
        // A parse error stops the loop but keeps the tests added before it.
        try {
            JSONArray testsArray = config.udpConfig.getJsonArray("tests");
            for (int i = 0; i < testsArray.length(); i++) {
                JSONObject testsObject = testsArray.getJSONObject(i);
                UdpTest udpTest = new UdpTest(testsObject,
                        config.udpConfig.getBooleanOr(
                                "packet_sending_offset_enabled", true));
                tests.add(udpTest);
            }
        } catch (JSONException e) {
        }
        // With no usable tests a default test is returned, never null.
        if (tests.isEmpty()) return new DefaultUdpTest();
        int max = tests.size();
        return tests.get(new Random().nextInt(max));
    }

    public List<MeasurementProvider> getTests() {
        List<MeasurementProvider> tests = new ArrayList<>();
        try {
            JSONArray testsArray = config.videoConfig
                    .getJsonArray("tests");
            for (int i = 0; i < testsArray.length(); i++) {
                MeasurementProvider test = new MeasurementProvider(testsArray.getJSONObject(i));
                // Entries with zero or negative weight are dropped.
                if (test.weight > 0) {
                    tests.add(test);
                }
            }
        } catch (JSONException e) {
        }
        return tests;
    }

    public boolean shouldPostUdpSpeed() {
        // Values run from 0 to 99, so a setting of 25 is true about 25% of the time. A value of 0
        // or a missing key gives never, and 100 or more gives always.
        int limit = new Random().nextInt(100);
        JSONObject cfg = config.backgroundConfig.json;
        return limit < cfg.optInt("udp_probability_post_speed", 0);
    }

    public void loadDefaultConfig() {
        String json = null;
        if (AppContext.appContext != null
                && IpPreferences.AppContextProvider.INSTANCE.getDownloadTime() > 0) {
            FileInputStream inputStream = null;
            try {
                inputStream = AppContext.appContext.openFileInput(
                        "default_config.json");
                json = StringUtils.readStream(inputStream);
                // Content of 10 characters or fewer counts as no config.
                if (json.length() <= 10) {
                    json = null;
                }
            } catch (Exception e) {
            } finally {
                AppContext.closeQuietly(inputStream);
            }
        }
        if (json != null && !json.isEmpty()) {
            try {
                config.parseConfig(json);
            } catch (JSONException e) {
            }
            // Rebuilt even if parsing failed, but left untouched when no file was read.
            testSettings = TestConfig.fromSettings(config);
        }
    }

    /**
     * Holder of the lazily created instance.
     */
    public static final class ConfigHolder {

        public static final AppConfig INSTANCE = new AppConfig();
    }
}

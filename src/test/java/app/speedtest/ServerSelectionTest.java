package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config2.AppSettings;
import app.permission.PermissionHelper;
import app.speed.sdk.engine.core.config.Endpoint;
import app.speed.sdk.engine.core.config.TestConfig;
import net.melnovio.result.HostResolver;
import net.melnovio.result.SpeedMeasurementResult;
import net.melnovio.result.TestStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test-server selection from the remote config and the measured latencies. */
@RunWith(RobolectricTestRunner.class)
public class ServerSelectionTest {

    private static TestConfig config(String uploadServers) throws Exception {
        AppSettings settings = new AppSettings();
        settings.parseConfig("{\"content\":{\"config\":{\"speedtest\":{\"download_threads\":2,\"test_config\":{"
                + "\"server_selection_method\":\"max_latency_threshold\",\"server_selection_latency_threshold\":90,"
                + "\"download_servers\":[{\"name\":\"far\",\"endpoint\":\"http://far/dl\"},{\"name\":\"near\",\"endpoint\":\"http://near/dl\"}],"
                + "\"upload_servers\":" + uploadServers + "}}}}}");
        return TestConfig.fromSettings(settings);
    }

    private static SpeedMeasurementResult.LatencyTestResult latency(String name, Float... values) {
        SpeedMeasurementResult.LatencyTestResult result = new SpeedMeasurementResult.LatencyTestResult(new Endpoint(name, "http://" + name));
        result.results.addAll(Arrays.asList(values));
        return result;
    }

    private static HostResolver resolver(TestConfig config, List<SpeedMeasurementResult.LatencyTestResult> latencies) {
        return new HostResolver(RuntimeEnvironment.getApplication(), null,
                PermissionHelper.PermissionRegistry.INSTANCE, config, latencies);
    }

    @Test
    public void picksTheFastestServerUnderTheLatencyThresholdIgnoringFailedPings() throws Exception {
        TestConfig config = config("[]");
        assertEquals(2, config.threadCount);
        List<SpeedMeasurementResult.LatencyTestResult> latencies = new ArrayList<>();
        latencies.add(latency("far", 120f, 130f, -1f));
        latencies.add(latency("near", 40f, -1f, -1f, 45f));
        HostResolver resolver = resolver(config, latencies);
        String name = resolver.selectByLatency(resolver.servers);
        assertEquals("near", name);
        assertEquals("http://near/dl", resolver.buildUrl(name, TestStep.Direction.DOWNLOAD));
    }

    @Test
    public void fallsBackWhenNoServerIsUnderTheThresholdOrNoneWasMeasured() throws Exception {
        TestConfig config = config("[]");
        HostResolver slow = resolver(config, Arrays.asList(latency("far", 300f), latency("near", 200f)));
        assertEquals(HostResolver.INVALID, slow.selectByLatency(slow.servers));
        assertEquals("near", slow.selectFallback(slow.servers));
        HostResolver unmeasured = resolver(config, new ArrayList<>());
        assertEquals("far", unmeasured.selectFallback(unmeasured.servers));
    }

    @Test
    public void oneBadServerEntryEmptiesItsList() throws Exception {
        TestConfig config = config("[{\"name\":\"ok\",\"endpoint\":\"http://ok/ul\"},{\"name\":\"broken\"}]");
        assertTrue(config.uploadServers.isEmpty());
        assertEquals(2, config.downloadServers.size());
    }
}

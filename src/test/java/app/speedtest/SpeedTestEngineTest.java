package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.cache.store.NetworkMonitor;
import app.config2.AppSettings;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import app.permission.PermissionHelper;
import app.speed.sdk.engine.core.config.TestConfig;
import app.telemetry.storage.DeviceInfo;
import app.util2.AppContext;
import d.c.a.n.speedtest.SpeedTestTask;
import d.c.a.n.speedtest.StateListener;
import d.c.a.n.speedtest.TestState;
import net.melnovio.result.SpeedMeasurementResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.SpeedTestStandIn;

/** The speed-test engine (latency, download, upload) against the stand-in test servers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SpeedTestEngineTest {
    private SpeedTestStandIn server;
    private final List<TestState> states = new CopyOnWriteArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = SpeedTestStandIn.start();
        AppContext.appContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SpeedTestTask run(String configBody) throws Exception {
        AppSettings settings = new AppSettings();
        settings.parseConfig(configBody);
        Context ctx = RuntimeEnvironment.getApplication();
        PermissionHelper permissions = PermissionHelper.PermissionRegistry.INSTANCE;
        StateListener listener = new StateListener() {
            @Override
            public void onStateChanged(SpeedMeasurementResult result, TestState state) {
                states.add(state);
                if (state == TestState.JUST_COMPLETED) done.countDown();
            }
        };
        SpeedTestTask task = new SpeedTestTask(ctx, DeviceInfo.PROVIDER, permissions, listener,
                new NetworkMonitor(ctx, permissions), TestConfig.fromSettings(settings), null, null, null);
        task.perform(new MeasurementInstruction("manual", MeasurementType.SPEED, false));
        // Robolectric's SystemClock stands still: move it on with the real time while the test runs.
        long start = System.nanoTime(), last = start;
        while (!done.await(5, TimeUnit.MILLISECONDS)) {
            long now = System.nanoTime();
            ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
            last = now;
            assertTrue("test did not finish", now - start < TimeUnit.SECONDS.toNanos(30));
        }
        return task;
    }

    private String config() throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/config/back").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void manualTestMeasuresLatencyDownloadAndUpload() throws Exception {
        SpeedMeasurementResult result = run(config()).result;
        assertEquals(TestState.JUST_COMPLETED, states.get(states.size() - 1));
        assertTrue(result.latencyTestResults.get(0).getAverageLatency() > 0);
        assertTrue(result.getDownloadSpeed() > 0);
        assertTrue(result.getPreferredSpeed() > 0);
        assertEquals("local", result.downloadCdnName);
        assertFalse(TestState.DL_PREPARING.errorHasOccurred());
        assertFalse(TestState.UL_PREPARING.errorHasOccurred());
    }

    @Test
    public void serverDownMarksEveryStepFailedButStillCompletes() throws Exception {
        String body = config();
        server.stop();
        SpeedMeasurementResult result = run(body).result;
        assertTrue(TestState.PING_RUNNING.errorHasOccurred());
        assertTrue(TestState.DL_PREPARING.errorHasOccurred());
        assertTrue(TestState.UL_PREPARING.errorHasOccurred());
        assertEquals(-1, result.getDownloadSpeed());
        server = SpeedTestStandIn.start();
    }

    @Test
    public void rejectedUploadMarksOnlyTheUploadFailed() throws Exception {
        server.failUploads = true;
        SpeedMeasurementResult result = run(config()).result;
        assertFalse(TestState.DL_PREPARING.errorHasOccurred());
        assertTrue(TestState.UL_PREPARING.errorHasOccurred());
        assertTrue(result.getDownloadSpeed() > 0);
    }
}

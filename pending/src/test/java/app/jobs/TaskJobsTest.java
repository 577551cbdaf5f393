package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.content.Intent;
import android.os.Bundle;

import com.raltatia.sdk.data.task.TaskSdkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.control.MainSdkController;
import app.core.AppSdk;
import app.task.dispatch.TaskDispatcher;
import stubs.SpeedTestStandIn;

/**
 * Job 26: the jobs of the bundled config's tasks run from the SDK service, store their results
 * and send them to the data server (the stand-in, named by the "endpoint_override" setting).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
    private SpeedTestStandIn server;
    private AppSdk sdk;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = SpeedTestStandIn.start();
        app = RuntimeEnvironment.getApplication();
        sdk = AppSdk.instance;
        sdk.init(app);
        sdk.getKeyValueStore().store("endpoint_override", server.baseUrl());
        Robolectric.buildService(TaskSdkService.class).create();
        sdk.collectionSettings().setEnabled(true);
        sdk.getSettingsStore().release();
        // the app's start hands the SDK service its API key; the service initialises with it
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null)));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        new MainSdkController(app).start();
        for (Intent sent; (sent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (sent.getExtras() != null) TaskDispatcher.dispatch(app, sent.getExtras());
        }
        TaskDispatcher.dispatch(app, bundle("ENABLE_SDK"));
        sdk.sdkSettings().setSdkEnabled(true);
        long deadline = System.currentTimeMillis() + 10000;
        while (sdk.secretProvider().getCredentials() == null) {
            Thread.sleep(20);
            assertTrue("SDK not initialised", System.currentTimeMillis() < deadline);
        }
        server.hmacKey = sdk.secretProvider().getCredentials().hmac;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Bundle bundle(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("EXECUTION_TYPE", type);
        return bundle;
    }

    /** What the stand-in took (signed) at path, waiting for it while moving Robolectric's clock. */
    private String awaitUpload(String path) throws InterruptedException {
        long start = System.nanoTime(), last = start;
        while (true) {
            for (String upload : server.received) {
                if (upload.startsWith(path + "\n")) return upload;
            }
            Thread.sleep(5);
            long now = System.nanoTime();
            ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
            last = now;
            assertTrue("no upload to " + path, now - start < TimeUnit.SECONDS.toNanos(60));
        }
    }

    /**
     * Task core-screen-on (CORE, SEND_RESULTS) runs once consent is given; its field data is sent
     * (by its own send or by the daily-results task, which runs at once) and then deleted.
     */
    @Test
    public void coreTaskSendsFieldData() throws Exception {
        Bundle consent = bundle("SET_CONSENT");
        consent.putBoolean("CONSENT_GIVEN", true);
        TaskDispatcher.dispatch(app, consent);
        String daily = awaitUpload("/android/v3/daily");
        assertTrue(daily, daily.contains("\"type\":\"CORE\"") && daily.contains("CORE_RESULT_ITEMS"));
        awaitUpload("/android/v3/send_results");
        assertEquals(0, sdk.taskRepository().findIdsByName("CORE").size());
    }

    /** UPDATE_CONFIG fetches the stand-in's config; task speed-power-connected then measures with its servers. */
    @Test
    public void configUpdateThenSpeedTaskSendsLatencyAndDownload() throws Exception {
        Bundle update = bundle("SCHEDULE_TASK");
        update.putString("SCHEDULE_TASK_TYPE", "manual");
        update.putString("SCHEDULE_JOB_NAME", "UPDATE_CONFIG");
        update.putBoolean("SCHEDULE_USE_TASK_PREFIX", true);
        TaskDispatcher.dispatch(app, update);
        long deadline = System.currentTimeMillis() + 10000;
        while (server.configRequests == 0 || sdk.getSettingsStore().getState().speedTestConfig.testConfig
                .latencyServers.isEmpty()) {
            Thread.sleep(20);
            assertTrue("config not applied", System.currentTimeMillis() < deadline);
        }

        Bundle speed = bundle("SCHEDULE_TASK");
        speed.putString("SCHEDULE_TASK_TYPE", "speed-power-connected");
        speed.putBoolean("SCHEDULE_USE_TASK_PREFIX", true);
        TaskDispatcher.dispatch(app, speed);
        assertTrue(awaitUpload("/android/v3/latency").contains("SP_HTTP_LAT_0_MEAN"));
        assertTrue(awaitUpload("/android/v3/download_speed").contains("\"SP_CDN\":\"local\""));
    }
}

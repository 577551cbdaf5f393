package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.content.Intent;
import android.os.Bundle;

import com.raltatia.sdk.data.task.TaskSdkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.control.MainSdkController;
import app.core.AppDatabase;
import app.core.AppSdk;
import app.secrets.TaskController;
import app.task.dispatch.TaskDispatcher;
import stubs.SpeedTestStandIn;
import stubs.video.VideoStubServer;

/**
 * The jobs of the bundled config's tasks run from the SDK service, store their results
 * and send them to the data server (the stand-in, named by the "endpoint_override" setting).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TaskJobsTest {
    /** The SDK (AppSdk.instance) lives for the JVM, so it is started once with one stand-in for all tests. */
    static SpeedTestStandIn server;
    private AppSdk sdk;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sdk = AppSdk.instance;
        if (server != null) {
            // each test's app start draws the sample of SDKs anew and may switch this one off
            new MainSdkController(app).start();
            return;
        }
        server = startSdk(app);
    }

    /**
     * Starts the task SDK as the app does, pointed at a new stand-in: the main process hands the SDK
     * service its API key, the service initialises in its own process, and the user consents.
     */
    static SpeedTestStandIn startSdk(Application app) throws Exception {
        return startSdk(app, "[]");
    }

    /** As startSdk, with the stand-in serving these tasks from the start. */
    static SpeedTestStandIn startSdk(Application app, String tasks) throws Exception {
        AppSdk sdk = AppSdk.instance;
        SpeedTestStandIn server = SpeedTestStandIn.start();
        server.tasksConfig = tasks;
        sdk.init(app);
        sdk.getKeyValueStore().store("endpoint_override", server.baseUrl());
        Robolectric.buildService(TaskSdkService.class).create();
        sdk.collectionSettings().setEnabled(true);
        sdk.getSettingsStore().release();
        inProcess(app, app.getPackageName());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        while (Shadows.shadowOf(app).getNextStartedService() != null) { }
        new MainSdkController(app).start();
        // startup runs once per process
        inProcess(app, app.getPackageName() + ":raltatia_sdk");
        TaskController.initialising.set(false);
        sdk.started.set(false);
        dispatchStarted(app);
        TaskDispatcher.dispatch(app, bundle("ENABLE_SDK"));
        long deadline = System.currentTimeMillis() + 10000;
        while (sdk.secretProvider().getCredentials() == null) {
            Thread.sleep(20);
            assertTrue("SDK not initialised", System.currentTimeMillis() < deadline);
        }
        server.hmacKey = sdk.secretProvider().getCredentials().hmac;
        Bundle consent = bundle("SET_CONSENT");
        consent.putBoolean("CONSENT_GIVEN", true);
        TaskDispatcher.dispatch(app, consent);
        return server;
    }

    /** Hands the services the app started to the SDK's dispatcher, as the service would. */
    static void dispatchStarted(Application app) {
        for (Intent sent; (sent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (sent.getExtras() != null) TaskDispatcher.dispatch(app, sent.getExtras());
        }
    }

    static void inProcess(Application app, String name) {
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null)));
    }

    static Bundle bundle(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("EXECUTION_TYPE", type);
        return bundle;
    }

    /** Runs a task of the config now (as a manual copy), or with a type the config lacks ("job") a task of the one job; each run has its own id. */
    static long runTask(Application app, String type, String job) {
        Bundle run = bundle("SCHEDULE_TASK");
        long id = System.nanoTime();
        run.putLong("SCHEDULE_TASK_ID", id);
        run.putString("SCHEDULE_TASK_TYPE", type);
        run.putString("SCHEDULE_JOB_NAME", job);
        run.putBoolean("SCHEDULE_USE_TASK_PREFIX", true);
        TaskDispatcher.dispatch(app, run);
        return id;
    }

    private void runJob(String job) {
        runTask(app, "job", job);
    }

    /** Fetches the stand-in's config (UPDATE_CONFIG, with the speed task) and waits until it is applied. */
    private void updateConfig(BooleanSupplier applied) throws InterruptedException {
        server.tasksConfig = "[{\"name\":\"speed-power-connected\",\"jobs\":[\"DOWNLOAD_SPEED\",\"UPLOAD_SPEED\","
                + "\"LATENCY\",\"SEND_RESULTS\"],\"schedule\":{\"repeat_period_in_ms\":86400000},\"execution_triggers\":[\"POWER_CONNECTED\"],\"interruption_triggers\":[]}]";
        runJob("UPDATE_CONFIG");
        long deadline = System.currentTimeMillis() + 10000;
        while (!applied.getAsBoolean()) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
            assertTrue("config not applied", System.currentTimeMillis() < deadline);
        }
    }

    /** What the stand-in took (signed) at path, waiting for it while moving Robolectric's clock and main looper. */
    private String awaitUpload(String path) throws InterruptedException {
        return awaitUpload(path, "");
    }

    /** As awaitUpload(path), for an upload that holds part. */
    private String awaitUpload(String path, String part) throws InterruptedException {
        long start = System.nanoTime(), last = start;
        while (true) {
            for (String upload : server.received) {
                if (upload.startsWith(path + "\n") && upload.contains(part)) return upload;
            }
            Thread.sleep(5);
            long now = System.nanoTime(), ms = (now - last) / 1_000_000;
            ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            last += ms * 1_000_000;
            assertTrue("no upload to " + path, now - start < TimeUnit.SECONDS.toNanos(60));
        }
    }

    /**
     * Jobs 25-26: scheduled tasks and results not yet sent are in the SDK's database, so a new start
     * on the same files (a new AppDatabase) has them; a result that was sent is gone.
     */
    @Test
    public void storedTasksAndUnsentResultsOutliveTheSdk() throws Exception {
        awaitUpload("/android/v3/daily");
        runJob("DEVICE_INFO");
        MoreTaskJobsTest.await("no result stored", () -> !sdk.taskRepository().findIdsByName("DEVICE_INFO").isEmpty());
        AppDatabase again = new AppDatabase();
        again.init(app);
        assertEquals("core-screen-on", again.getJobDao().findByName("core-screen-on").name);
        assertEquals(1, again.taskRepository().findIdsByName("DEVICE_INFO").size());
        runJob("SEND_RESULTS");
        awaitUpload("/android/v3/device_info");
        MoreTaskJobsTest.await("sent result still stored", () -> new AppDatabase() {{ init(app); }}
                .taskRepository().findIdsByName("DEVICE_INFO").isEmpty());
    }

    /**
     * Task core-screen-on (CORE, SEND_RESULTS) runs once consent is given; its field data is sent
     * (by its own send or by the daily-results task, which runs at once) and then deleted.
     */
    @Test
    public void coreTaskSendsFieldData() throws Exception {
        String daily = awaitUpload("/android/v3/daily", "\"type\":\"CORE\"");
        assertTrue(daily, daily.contains("CORE_RESULT_ITEMS"));
        awaitUpload("/android/v3/send_results");
        MoreTaskJobsTest.await("sent results still stored", () -> sdk.taskRepository().findIdsByName("CORE").isEmpty());
    }

    /** UPDATE_CONFIG fetches the stand-in's config; task speed-power-connected then measures with its servers. */
    @Test
    public void configUpdateThenSpeedTaskSendsLatencyDownloadAndUpload() throws Exception {
        updateConfig(() -> !sdk.getSettingsStore().getState().speedTestConfig.testConfig.latencyServers.isEmpty());
        runTask(app, "speed-power-connected", "");
        assertTrue(awaitUpload("/android/v3/latency").contains("SP_HTTP_LAT_0_MEAN"));
        assertTrue(awaitUpload("/android/v3/download_speed").contains("\"SP_CDN\":\"local\""));
        String upload = awaitUpload("/android/v3/upload_speed");
        assertTrue(upload, upload.contains("\"SP_UL_CDN\":\"local\"") && server.bytesReceived.get() > 0);
    }

    /** The video job plays the config's stream (from the video stand-in) and its figures are sent. */
    @Test
    public void videoJobSendsPlayback() throws Exception {
        VideoStubServer video = VideoStubServer.start(2);
        try {
            video.installTrust();
            // the player checks the network first
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            server.videoConfig = "{\"test_length\":1000,\"tests\":[{\"probability\":100,\"quality\":\"HD\",\"resource\":\""
                    + video.mediaUrl("clip") + "\",\"routine\":\"hd-raltatia-clip\"}]}";
            updateConfig(() -> !sdk.getSettingsStore().getState().videoConfig.tests.isEmpty());
            runJob("VIDEO");
            long deadline = System.currentTimeMillis() + 60000;
            while (sdk.taskRepository().findIdsByName("VIDEO").isEmpty()) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(2);
                assertTrue("no video result stored", System.currentTimeMillis() < deadline);
            }
            runJob("SEND_RESULTS");
            String sent = awaitUpload("/android/v3/video");
            assertTrue(sent, sent.contains("\"VT_RESOURCE_USED\":\"" + video.mediaUrl("clip").replace("/", "\\/") + "\"")
                    && sent.contains("\"VT_PLATFORM_TESTED\":\"RALTATIA\""));
        } finally {
            video.stop();
        }
    }
}

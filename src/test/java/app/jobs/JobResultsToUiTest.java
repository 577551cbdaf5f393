package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.control.MainSdkController;
import app.core.AppSdk;
import app.jobresult.bind.JobResultBinder;
import app.jobresult.bind.JobResultCallback;
import app.secrets.TaskController;
import app.task.dispatch.TaskDispatcher;
import stubs.SpeedTestStandIn;

/** Job 27: a UI client bound to the SDK service (JobResultBinder) hears a manual task start and finish. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class JobResultsToUiTest {
    private static SpeedTestStandIn server;
    private Application app;
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Starts the SDK as TaskJobsTest does (API key from the main process, init in the SDK process, consent). */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSdk sdk = AppSdk.instance;
        if (server == null) server = SpeedTestStandIn.start();
        sdk.init(app);
        sdk.getKeyValueStore().store("endpoint_override", server.baseUrl());
        Robolectric.buildService(TaskSdkService.class).create();
        sdk.collectionSettings().setEnabled(true);
        sdk.getSettingsStore().release();
        inProcess(app.getPackageName());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        while (Shadows.shadowOf(app).getNextStartedService() != null) { }
        new MainSdkController(app).start();
        inProcess(app.getPackageName() + ":raltatia_sdk");
        TaskController.initialising.set(false);
        sdk.started.set(false);
        for (Intent sent; (sent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (sent.getExtras() != null) TaskDispatcher.dispatch(app, sent.getExtras());
        }
        TaskDispatcher.dispatch(app, bundle("ENABLE_SDK"));
        await(() -> sdk.secretProvider().getCredentials() != null);
        server.hmacKey = sdk.secretProvider().getCredentials().hmac;
        Bundle consent = bundle("SET_CONSENT");
        consent.putBoolean("CONSENT_GIVEN", true);
        TaskDispatcher.dispatch(app, consent);
    }

    private void inProcess(String name) {
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null)));
    }

    private static Bundle bundle(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("EXECUTION_TYPE", type);
        return bundle;
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            assertTrue("timed out", System.currentTimeMillis() < deadline);
        }
    }

    @Test
    public void boundClientGetsStartAndResultOfManualTask() throws Exception {
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TaskSdkService.class),
                new ComponentName(app, TaskSdkService.class),
                Robolectric.buildService(TaskSdkService.class).create().get().onBind(null));
        JobResultBinder binder = new JobResultBinder(app);
        binder.callback = new JobResultCallback() {
            public void onJobStarted(String task) { events.add("started " + task); }
            public void onJobFailed(String task) { events.add("failed " + task); }
            public void onJobProgress(String task, String job, String value) { }
            public void onJobLog(String task, String event) { }
            public void onJobResult(String task, String job, String result) { events.add("result " + task + " " + job); }
            public void onJobFinished(String task, String job, String result) { events.add("finished " + task + " " + result); }
        };
        binder.bind();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(binder.connected);

        long id = System.nanoTime();
        Bundle run = bundle("SCHEDULE_TASK");
        run.putLong("SCHEDULE_TASK_ID", id);
        run.putString("SCHEDULE_TASK_TYPE", "manual");
        run.putString("SCHEDULE_JOB_NAME", "DEVICE_INFO");
        run.putBoolean("SCHEDULE_USE_TASK_PREFIX", true);
        TaskDispatcher.dispatch(app, run);
        String task = String.valueOf(id);
        await(() -> events.stream().anyMatch(e -> e.startsWith("finished " + task)));
        List<String> mine = events.stream().filter(e -> e.contains(" " + task)).collect(Collectors.toList());
        assertEquals(mine.toString(), "started " + task, mine.get(0));
        assertEquals("result " + task + " DEVICE_INFO", mine.get(1));
        assertTrue(mine.get(2), mine.get(2).startsWith("finished " + task + " {\"type\":\"DEVICE_INFO\""));
    }
}

package app.jobs;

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
import java.util.function.BooleanSupplier;

import app.control.MainSdkController;
import app.core.AppSdk;
import app.jobresult.bind.JobResultBinder;
import app.sdk.speedtest.SpeedTestController;
import app.sdk.speedtest.TaskController;
import app.session.forwarding.ForwardingListener;
import app.speedtest.ipc.SpeedTestResult;
import app.task.dispatch.TaskDispatcher;
import app.tasks.model.Defaults;
import app.tasks.model.Limits;
import d.c.a.n.speedtest.TestState;
import serialization.SdkResultMapper;
import stubs.SpeedTestStandIn;

/** Job 4 (new SDK): SpeedTestController runs the config's "manual" task and its listener gets the speeds and the end. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SpeedTestControllerTest {
    private Application application;

    @Test
    public void manualTaskGivesDownloadUploadAndCompletion() throws Exception {
        // the SDK starts as in TaskJobsTest, with the stand-in's config (task "manual")
        application = RuntimeEnvironment.getApplication();
        AppSdk sdk = AppSdk.instance;
        SpeedTestStandIn server = SpeedTestStandIn.start();
        server.tasksConfig = "[{\"name\":\"manual\",\"jobs\":[\"LATENCY\",\"DOWNLOAD_SPEED\",\"UPLOAD_SPEED\",\"SEND_RESULTS\"],"
                + "\"schedule\":{\"repeat_period_in_ms\":86400000},\"execution_triggers\":[],\"interruption_triggers\":[]}]";
        sdk.init(application);
        sdk.getKeyValueStore().store("endpoint_override", server.baseUrl());
        Robolectric.buildService(TaskSdkService.class).create();
        sdk.collectionSettings().setEnabled(true);
        sdk.getSettingsStore().release();
        inProcess(application.getPackageName());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        while (Shadows.shadowOf(application).getNextStartedService() != null) { }
        new MainSdkController(application).start();
        inProcess(application.getPackageName() + ":raltatia_sdk");
        app.secrets.TaskController.initialising.set(false);
        sdk.started.set(false);
        dispatchStarted();
        TaskDispatcher.dispatch(application, bundle("ENABLE_SDK"));
        await(() -> sdk.secretProvider().getCredentials() != null);
        server.hmacKey = sdk.secretProvider().getCredentials().hmac;
        Bundle consent = bundle("SET_CONSENT");
        consent.putBoolean("CONSENT_GIVEN", true);
        TaskDispatcher.dispatch(application, consent);
        Bundle update = bundle("SCHEDULE_TASK");
        update.putLong("SCHEDULE_TASK_ID", System.nanoTime());
        update.putString("SCHEDULE_TASK_TYPE", "manual");
        update.putString("SCHEDULE_JOB_NAME", "UPDATE_CONFIG");
        update.putBoolean("SCHEDULE_USE_TASK_PREFIX", true);
        TaskDispatcher.dispatch(application, update);
        await(() -> sdk.getSettingsStore().getValue("manual") != null);

        // the controller as SpeedTestFragment.onCreate builds it, bound to the SDK service
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent(application, TaskSdkService.class),
                new ComponentName(application, TaskSdkService.class),
                Robolectric.buildService(TaskSdkService.class).create().get().onBind(null));
        SpeedTestController controller = new SpeedTestController(new ForwardingListener(new JobResultBinder(application)),
                new SdkResultMapper(), new Limits(), new Defaults(),
                meteor.test.and.grade.internet.connection.speed.Application.getSettings());
        List<Object[]> values = new CopyOnWriteArrayList<>();
        controller.addListener(new TaskController.Listener() {
            public void onStart() { }
            public void onProgress(int progress) { }
            public void onNewValue2(TestState status, SpeedTestResult result) { values.add(new Object[] {status, result}); }
        });
        controller.initialize(application);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.start());
        dispatchStarted();
        await(() -> values.stream().anyMatch(v -> v[0] == TestState.JUST_COMPLETED
                && ((SpeedTestResult) v[1]).trimmedDownloadSpeed > 0 && ((SpeedTestResult) v[1]).trimmedUploadSpeed > 0));
    }

    /** Hands the services the app started to the SDK's dispatcher, as the service would. */
    private void dispatchStarted() {
        for (Intent sent; (sent = Shadows.shadowOf(application).getNextStartedService()) != null; ) {
            if (sent.getExtras() != null) TaskDispatcher.dispatch(application, sent.getExtras());
        }
    }

    private void inProcess(String name) {
        Shadows.shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null)));
    }

    private static Bundle bundle(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("EXECUTION_TYPE", type);
        return bundle;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            assertTrue("timed out", System.currentTimeMillis() < deadline);
        }
    }
}

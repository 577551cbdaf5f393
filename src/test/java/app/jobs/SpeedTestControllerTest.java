package app.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.raltatia.sdk.data.task.TaskSdkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.AppSdk;
import app.jobresult.bind.JobResultBinder;
import app.sdk.speedtest.SpeedTestController;
import app.sdk.speedtest.TaskController;
import app.session.forwarding.ForwardingListener;
import app.speedtest.ipc.SpeedTestResult;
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
        // the SDK starts as the app starts it, then takes the stand-in's config (task "manual")
        application = RuntimeEnvironment.getApplication();
        AppSdk sdk = AppSdk.instance;
        SpeedTestStandIn server = TaskJobsTest.startSdk(application);
        server.tasksConfig = "[{\"name\":\"manual\",\"jobs\":[\"LATENCY\",\"DOWNLOAD_SPEED\",\"UPLOAD_SPEED\",\"SEND_RESULTS\"],"
                + "\"schedule\":{\"repeat_period_in_ms\":86400000},\"execution_triggers\":[],\"interruption_triggers\":[]}]";
        TaskJobsTest.runTask(application, "manual", "UPDATE_CONFIG");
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
        TaskJobsTest.dispatchStarted(application);
        await(() -> values.stream().anyMatch(v -> v[0] == TestState.JUST_COMPLETED
                && ((SpeedTestResult) v[1]).trimmedDownloadSpeed > 0 && ((SpeedTestResult) v[1]).trimmedUploadSpeed > 0));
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

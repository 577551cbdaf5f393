package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.jobresult.bind.JobResultBinder;
import app.jobresult.bind.JobResultCallback;
import stubs.SpeedTestStandIn;

/** A UI client bound to the SDK service (JobResultBinder) hears a manual task start and finish. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class JobResultsToUiTest {
    private SpeedTestStandIn server;
    private Application app;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TaskJobsTest.startSdk(app);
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

        String task = String.valueOf(TaskJobsTest.runTask(app, "job", "DEVICE_INFO"));
        await(() -> events.stream().anyMatch(e -> e.startsWith("finished " + task)));
        List<String> mine = events.stream().filter(e -> e.contains(" " + task)).collect(Collectors.toList());
        assertEquals(mine.toString(), "started " + task, mine.get(0));
        assertEquals("result " + task + " DEVICE_INFO", mine.get(1));
        assertTrue(mine.get(2), mine.get(2).startsWith("finished " + task + " {\"type\":\"DEVICE_INFO\""));
    }
}

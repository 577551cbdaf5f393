package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.AppSdk;
import app.task.scheduler.Task;
import stubs.SpeedTestStandIn;

/** Job 25: a task waiting on a network trigger runs when the device's connection meets it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TriggerTest {

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            assertTrue(what, System.currentTimeMillis() < deadline);
        }
    }

    private static void connect(Application app, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** On mobile data the Wi-Fi task waits; once Wi-Fi connects, its broadcast runs the task. */
    @Test
    public void wifiConnectedRunsItsTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        connect(app, ConnectivityManager.TYPE_MOBILE);
        SpeedTestStandIn server = TaskJobsTest.startSdk(app);
        AppSdk sdk = AppSdk.instance;
        server.tasksConfig = "[{\"name\":\"info-wifi-connected\",\"jobs\":[\"DEVICE_INFO\"],\"schedule\":"
                + "{\"repeat_period_in_ms\":900000,\"repeat_count\":-1},\"execution_triggers\":[\"WIFI_CONNECTED\"],"
                + "\"interruption_triggers\":[]}]";
        TaskJobsTest.runTask(app, "manual", "UPDATE_CONFIG");
        await("task not stored", () -> sdk.getJobDao().findByName("info-wifi-connected") != null);
        Thread.sleep(1500);
        assertEquals(0, sdk.getJobDao().findByName("info-wifi-connected").schedule.currentExecutionCount);

        connect(app, ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        await("task did not run", () -> {
            Task task = sdk.getJobDao().findByName("info-wifi-connected");
            return task != null && task.schedule.currentExecutionCount == 1;
        });
        server.stop();
    }
}

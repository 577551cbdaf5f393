package app.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.raltatia.sdk.data.task.TaskSdkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.AppSdk;
import app.grade.ui.SpeedTestFragment;
import app.preferences.AppPreferences;
import app.speedtest2.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * On a fresh install with the task SDK picked, Start on the speed-test tab runs the
 * bundled config's "manual" task (SpeedTestController) against the stand-in; the tab shows its speeds.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SpeedTestControllerTest {

    @Test
    public void startOnTheTabRunsTheManualTask() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        AppPreferences.getInstance().getPreferences().edit().putInt("pref_sdk_picked_int", 99).commit();
        // the SDK starts as the app starts it; its config-update task fetches the stand-in's config, which
        // names it as the test server (a config without tasks would keep the bundled sections)
        TaskJobsTest.startSdk(app, "[{\"name\":\"info-power-connected\",\"jobs\":[\"DEVICE_INFO\"],\"schedule\":{},"
                + "\"execution_triggers\":[\"POWER_CONNECTED\"],\"interruption_triggers\":[]}]");
        MoreTaskJobsTest.await("config not fetched",
                () -> !AppSdk.instance.getSettingsStore().getState().speedTestConfig.testConfig.latencyServers.isEmpty());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TaskSdkService.class),
                new ComponentName(app, TaskSdkService.class),
                Robolectric.buildService(TaskSdkService.class).create().get().onBind(null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SpeedTestFragment tab = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SpeedTestFragment) tab = (SpeedTestFragment) fragment;
        }
        assertNotNull(tab);
        tab.requireView().findViewById(R.id.btStartTest).performClick();

        long start = System.nanoTime(), last = start;
        List<SpeedTestResult> rows;
        do {
            // the SDK service gets what the tab started; Robolectric's clocks move on with the real time
            TaskJobsTest.dispatchStarted(app);
            Thread.sleep(10);
            long now = System.nanoTime();
            ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
            ShadowLooper.idleMainLooper();
            last = now;
            assertTrue("no result stored", now - start < TimeUnit.SECONDS.toNanos(60));
            rows = SpeedTestDatabase.getInstance(app).choiceRecordDao().getNewerThan(0);
        } while (rows.isEmpty());
        assertTrue(rows.get(0).downloadSpeedTrimmed > 0 && rows.get(0).uploadSpeedTrimmed > 0);
        assertTrue(tab.getTestResult().downloadSpeedTrimmed > 0 && tab.getTestResult().uploadSpeedTrimmed > 0);
    }
}

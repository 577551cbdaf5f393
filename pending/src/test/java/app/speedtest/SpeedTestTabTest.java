package app.speedtest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.raltatia.datacollection.internal.SpeedTestService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config2.AppConfig;
import app.config2.ConfigFetcher2;
import app.grade.ui.SpeedTestFragment;
import app.preferences.AppPreferences;
import app.speedtest2.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import stubs.SpeedTestStandIn;

/** Job 4: the start button of the speed-test tab runs a test against the stand-in and stores it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SpeedTestTabTest {
    private SpeedTestStandIn server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startButtonMeasuresAndStoresTheResult() throws Exception {
        // Frames come only as the test moves the clock on, so the tab's endless animations cannot keep
        // the main looper busy.
        ShadowChoreographer.setPaused(true);
        server = SpeedTestStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Outside the new SDK's sample: the tab drives the bound speed-test service.
        AppPreferences.getInstance().getPreferences().edit().putInt("pref_sdk_picked_int", 0).commit();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpeedTestService.class),
                Robolectric.setupService(SpeedTestService.class).onBind(null));
        // The setting points the SDK's endpoints at the stand-in; the SDK fetches its remote config there.
        app.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                .putString("endpoint_override", server.baseUrl()).commit();
        ConfigFetcher2.ConfigFetcherHolder.instance.fetch(app, AppConfig.getInstance());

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
            // Robolectric's clocks stand still: move them on with the real time while the test runs.
            Thread.sleep(10);
            long now = System.nanoTime();
            ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
            shadowOf(Looper.getMainLooper()).idle();
            last = now;
            assertTrue("no result stored", now - start < TimeUnit.SECONDS.toNanos(60));
            rows = SpeedTestDatabase.getInstance(app).choiceRecordDao().getNewerThan(0);
        } while (rows.isEmpty());
        SpeedTestResult stored = rows.get(0);
        assertTrue(stored.minMedianLatency > 0);
        assertTrue(stored.downloadSpeedTrimmed > 0);
        assertTrue(stored.uploadSpeedTrimmed > 0);
    }
}

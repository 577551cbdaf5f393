package app.speedtest;

import static org.junit.Assert.assertEquals;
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

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config2.AppConfig;
import app.grade.ui.SpeedTestFragment;
import app.preferences.AppPreferences;
import app.speedtest2.SpeedTestResult;
import d.c.a.n.speedtest.TestState;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import stubs.SpeedTestStandIn;

/** The speed-test tab of the main screen: its start button and tips. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SpeedTestTabTest {
    private SpeedTestStandIn server;
    private MainActivity main;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** The main screen as the app opens it, and its speed-test tab. */
    private SpeedTestFragment openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SpeedTestFragment tab = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SpeedTestFragment) tab = (SpeedTestFragment) fragment;
        }
        assertNotNull(tab);
        return tab;
    }

    /** Without location and phone permissions the start button first explains and asks for them. */
    @Test
    public void startWithoutPermissionsShowsTheTipThatAsksForThem() {
        ShadowChoreographer.setPaused(true);
        SpeedTestFragment tab = openTab();
        tab.requireView().findViewById(R.id.btStartTest).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(tab.monsterDialog.isShowing());
        assertEquals(TestState.NOT_STARTED, tab.getTestState());
        tab.monsterDialog.primaryButton.performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[2]);
    }

    /** The start button runs a test against the stand-in and the history stores it. */
    @Test
    public void startButtonMeasuresAndStoresTheResult() throws Exception {
        // Frames come only as the test moves the clock on, so the tab's endless animations cannot keep
        // the main looper busy.
        ShadowChoreographer.setPaused(true);
        server = SpeedTestStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Outside the new SDK's sample: the tab drives the bound speed-test service.
        AppPreferences.getInstance().getPreferences().edit().putInt("pref_sdk_picked_int", 0).commit();
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpeedTestService.class),
                Robolectric.setupService(SpeedTestService.class).onBind(null));
        // The routine SDK runs (the level ScheduleManager stores when it starts) and has just downloaded
        // the stand-in's remote config, which names it as the test server.
        try (InputStream in = new URL(server.baseUrl() + "/config/back").openStream();
             FileOutputStream out = app.openFileOutput("default_config.json", Context.MODE_PRIVATE)) {
            out.write(in.readAllBytes());
        }
        app.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                .putInt("runSpeed", 2).putLong("config_download_time", System.currentTimeMillis()).commit();
        AppConfig.getInstance().loadDefaultConfig();

        SpeedTestFragment tab = openTab();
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

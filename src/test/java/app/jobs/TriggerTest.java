package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.LocationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;

import app.cell.scan.FusedLocationProvider;
import app.core.AppSdk;
import com.raltatia.sdk.data.task.LongRunningJobService;
import app.task.scheduler.Task;
import d.c.b.d.trigger.PowerEventType;

/** A task waiting on a trigger runs when the device's state meets it, and not before. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TriggerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppSdk sdk = AppSdk.instance;

    /** The SDK is started once per JVM as TaskJobsTest starts it, with its stand-in; triggers act in its process. */
    @Before
    public void setUp() throws Exception {
        new TaskJobsTest().setUp();
        TaskJobsTest.inProcess(app, app.getPackageName() + ":raltatia_sdk");
    }

    private int runs(String name) {
        Task task = sdk.getJobDao().findByName(name);
        return task == null ? -1 : task.schedule.currentExecutionCount;
    }

    /** Stores a task of the stand-in's config that waits on the trigger, and sees that it waits. */
    private String storeWaitingTask(String trigger) throws InterruptedException {
        String name = "info-" + trigger;
        TaskJobsTest.server.tasksConfig = "[{\"name\":\"" + name + "\",\"jobs\":[\"DEVICE_INFO\"],\"schedule\":"
                + "{\"repeat_period_in_ms\":900000,\"repeat_count\":-1},\"execution_triggers\":[\"" + trigger + "\"],"
                + "\"interruption_triggers\":[]}]";
        TaskJobsTest.runTask(app, "job", "UPDATE_CONFIG");
        MoreTaskJobsTest.await("task not stored", () -> runs(name) >= 0);
        Thread.sleep(1500);
        assertEquals(0, runs(name));
        return name;
    }

    private void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** On mobile data the Wi-Fi task waits; once Wi-Fi connects, its broadcast runs the task. */
    @Test
    public void wifiConnectedRunsItsTask() throws Exception {
        connect(ConnectivityManager.TYPE_MOBILE);
        String task = storeWaitingTask("WIFI_CONNECTED");
        connect(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        MoreTaskJobsTest.await("task did not run", () -> runs(task) == 1);
    }

    /** On mobile data with the Wi-Fi radio off, the Wi-Fi on trigger is not met and the Wi-Fi off one is. */
    @Test
    public void wifiOnAndOffFollowTheRadio() {
        WifiManager wifi = (WifiManager) sdk.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        try {
            connect(ConnectivityManager.TYPE_MOBILE);
            assertFalse(sdk.getConnectionSource().getTriggerFor(PowerEventType.WIFI_ON).isTriggered());
            assertTrue(sdk.getConnectionSource().getTriggerFor(PowerEventType.WIFI_OFF).isTriggered());
        } finally {
            wifi.setWifiEnabled(true);
        }
    }

    /**
     * A task served with an initial delay and no trigger does not run before its delay, and runs
     * when the retry job fires after it.
     */
    @Test
    public void delayedTaskRunsWhenItsJobFires() throws Exception {
        TaskJobsTest.server.tasksConfig = "[{\"name\":\"info-delayed\",\"jobs\":[\"DEVICE_INFO\"],\"schedule\":"
                + "{\"initial_delay_in_ms\":5000,\"repeat_period_in_ms\":900000},\"execution_triggers\":[],\"interruption_triggers\":[]}]";
        TaskJobsTest.runTask(app, "job", "UPDATE_CONFIG");
        MoreTaskJobsTest.await("task not stored", () -> runs("info-delayed") >= 0);
        Thread.sleep(5500);
        assertEquals(0, runs("info-delayed"));
        JobInfo job = Shadows.shadowOf((JobScheduler) sdk.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1122115566);
        Robolectric.buildService(LongRunningJobService.class).create().get().onStartJob(new JobParameters(null, null,
                job.getId(), null, job.getTransientExtras(), null, 0, false, false, false, null, null, null));
        MoreTaskJobsTest.await("task did not run", () -> runs("info-delayed") == 1);
    }

    /** With location off the task that needs it waits; switching location on runs it. */
    @Test
    public void locationEnabledRunsItsTask() throws Exception {
        ShadowLocationManager location = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(false);
        String task = storeWaitingTask("LOCATION_ENABLED_MANDATORY");
        location.setLocationEnabled(true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        MoreTaskJobsTest.await("task did not run", () -> runs(task) == 1);
    }

    /** Without a fresh fix the task waits; the next fix that reaches the app's location provider runs it. */
    @Test
    public void newerLocationFixRunsItsTask() throws Exception {
        String task = storeWaitingTask("LOCATION_HAS_IMPROVED");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // the fix as Play services hand it to the provider
        FusedLocationProvider.Holder.INSTANCE.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        MoreTaskJobsTest.await("task did not run", () -> runs(task) == 1);
    }

    /** On 3G the 4G task waits; once the telephony state says LTE, the connectivity broadcast runs it. */
    @Test
    public void fourGConnectedRunsItsTask() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) sdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager shadow = Shadows.shadowOf(telephony);
        shadow.setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadow.setDataNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        String task = storeWaitingTask("FOUR_G_CONNECTED");
        shadow.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MoreTaskJobsTest.await("task did not run", () -> runs(task) == 1);
    }
}

package app.routine;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.raltatia.datacollection.RaltatiaContentProvider;
import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService;
import com.raltatia.datacollection.jobs.RoutineManagerJobService;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import app.control.NdcSdkController;
import app.measurement.MeasurementDatabase;
import app.preferences.AppPreferences;
import app.routine.scheduler.RoutineDatabase;
import app.routine.scheduler.RoutineManager;
import app.routine.scheduler.RoutineServiceParams;
import app.util2.AppContext;
import schedule.ConnectionMonitor.ConnectionTrigger;
import schedule.monitors.LacksRecentLocationMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Switching the routine SDK on schedules its routine plan, whose due alarms run their
 * routines; switching it off removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutinePlanTest {

    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContext.appContext = context;
        // The SDK was initialised with a key (what ApiKeyUpdateTask stores through the provider).
        ContentValues values = RaltatiaContentProvider.createApiKeyValues("test-api-key");
        context.getContentResolver().update(
                Uri.withAppendedPath(RaltatiaContentProvider.getContentUri(context), "api_key"), values, null, null);
        // A remote config downloaded just now: core collection on, nothing else; no download is due.
        try (FileOutputStream out = context.openFileOutput("default_config.json", Context.MODE_PRIVATE)) {
            out.write(("{\"content\":{\"config\":{\"background\":{\"core_enabled\":true,"
                    + "\"core_delay_standard\":1000,\"core_period_standard\":15000}}}}").getBytes("UTF-8"));
        }
        context.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                .putLong("config_download_time", System.currentTimeMillis()).commit();
        // read as the SDK's process reads it when it starts
        app.config2.AppConfig.getInstance().loadDefaultConfig();
        AppPreferences.init(context);
    }

    /**
     * Runs what the state job runs (ACTION_INIT_SDK with the state) and waits for the executor.
     */
    private void runStateJob(int state, java.util.function.BooleanSupplier done) throws Exception {
        RoutineServiceParams.Builder builder = new RoutineServiceParams.Builder("ACTION_INIT_SDK");
        builder.sdkMethod = state;
        Bundle extras = AppContext.toRoutineExtras(builder.build());
        AppContext.handleRoutineAction(extras, RoutineManager.Holder.instance);
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            Thread.sleep(50);
        }
    }

    private Set<String> routineNames() {
        Set<String> names = new HashSet<>();
        Cursor cursor = RoutineDatabase.getInstance().getDatabase()
                .rawQuery("select distinct NAME from routines", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    @Test
    public void enablingSchedulesThePlanAndDisablingRemovesIt() throws Exception {
        NdcSdkController controller = new NdcSdkController(context, AppPreferences.getInstance());
        controller.setEnabled(true);

        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo stateJob = null;
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(RemoteConfigRetryJobService.class.getName())) {
                stateJob = job;
            }
        }
        assertNotNull("setEnabled schedules the state job", stateJob);
        int state = stateJob.getTransientExtras().getInt(RemoteConfigRetryJobService.EXTRA_STATE);
        assertEquals(AppPreferences.SdkPowerState.ON.value, state);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        runStateJob(state, () -> controller.isEnabled() && !alarms.getScheduledAlarms().isEmpty());
        Set<String> names = routineNames();
        assertTrue(names.toString(), names.contains("cells"));
        assertTrue(names.toString(), names.contains("daily"));
        assertFalse("the daily routine runs from a repeating alarm", alarms.getScheduledAlarms().isEmpty());
        assertTrue(controller.isEnabled());

        // a due alarm runs its routine: the "cells" one stores a core measurement row
        runDueRoutine(context, "cells");
        long end = System.currentTimeMillis() + 20_000;
        long rows = 0;
        while (System.currentTimeMillis() < end && rows == 0) {
            Thread.sleep(100);
            rows = android.database.DatabaseUtils.queryNumEntries(
                    MeasurementDatabase.getInstance().getDatabase(), "composite_measurements");
        }
        assertTrue("a composite_measurements row", rows > 0);

        runStateJob(0, () -> routineNames().isEmpty() && !controller.isEnabled());
        assertTrue(routineNames().toString(), routineNames().isEmpty());
        assertFalse(controller.isEnabled());
    }

    /** The named routine's alarm comes due; it is handed on to the routine manager as its job service does. */
    public static void runDueRoutine(Context context, String name) {
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        new PeriodicReceiver().onReceive(context, new Intent().putExtra(PeriodicReceiver.EXTRAS_ROUTINE_NAME, name));
        Bundle extras = null;
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(RoutineManagerJobService.class.getName())) {
                extras = job.getTransientExtras();
            }
        }
        assertNotNull("the alarm hands the routine to the job service", extras);
        AppContext.handleRoutineAction(extras, RoutineManager.Holder.instance);
    }

    @Test
    public void withoutApiKeyEnablingDoesNothing() {
        context.getContentResolver().delete(
                Uri.withAppendedPath(RaltatiaContentProvider.getContentUri(context), "api_key"), null, null);
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // what the app's own start scheduled is not part of this check
        jobs.cancelAll();
        new NdcSdkController(context, AppPreferences.getInstance()).setEnabled(true);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    /** A routine waiting on the lack of a recent fix, or on a plan refresh, can start and stop its monitor. */
    @Test
    public void locationAndRefreshEventsHaveMonitors() {
        ConnectionTrigger.LACKS_RECENT_LOCATION.startMonitoring();
        assertSame(LacksRecentLocationMonitor.Holder.INSTANCE, ConnectionTrigger.LACKS_RECENT_LOCATION.eventMonitor);
        ConnectionTrigger.LACKS_RECENT_LOCATION.stopMonitoring();
        ConnectionTrigger.REFRESH_BASE_ROUTINES.startMonitoring();
        ConnectionTrigger.REFRESH_BASE_ROUTINES.stopMonitoring();
    }

    /** Routine actions queued while the state job waits leave that job in place. */
    @Test
    public void routineActionsLeaveTheStateJobPending() {
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        RemoteConfigRetryJobService.scheduleRetry(context, AppPreferences.SdkPowerState.ON.value);
        for (int i = 0; i < 1000; i++) {
            RoutineServiceParams.Builder builder = new RoutineServiceParams.Builder("ACTION_DELETE_ROUTINE");
            builder.routineList = java.util.Collections.singletonList("routine-" + i);
            RoutineManagerJobService.schedule(context, builder.build());
        }
        int stateJobs = 0;
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(RemoteConfigRetryJobService.class.getName())) {
                stateJobs++;
            }
        }
        assertEquals(1, stateJobs);
    }
}

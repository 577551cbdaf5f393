package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Looper;

import com.raltatia.datacollection.jobs.RoutineManagerJobService;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.routine.scheduler.RoutineManager;
import app.telemetry.storage.IpPreferences;
import app.util2.AppContext;
import app.util3.DisplayUtils;
import d.c.a.n.device.DeviceInfo;
import stubs.SpeedTestStandIn;

/**
 * Job 23: when the "daily" routine's alarm fires, the daily report (plain JSON signed with the client
 * secret) goes to {data}/android/v3/daily and is logged as a DAILY send; the next alarm within the
 * hour sends nothing (SendingEligibility.trySendDaily).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    @Test
    public void theDailyAlarmSendsTheSignedReportOnce() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AppContext.appContext = application;
        SpeedTestStandIn server = SpeedTestStandIn.start();
        try {
            application.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                    .putString("endpoint_override", server.baseUrl()).commit();
            DeviceInfo.getInstance().setRunSpeed(2);
            DisplayUtils.initDataCollection(application, false);
            long end = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < end
                    && app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE).clientSecret == null) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            app.apikey.AppConfig config = app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE);
            server.hmacKey = config.hmac;
            server.clientSecret = config.clientSecret;

            fireDailyAlarm(application);
            end = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < end && dailyRows("[200]") == 0) {
                Thread.sleep(100);
            }
            List<String> daily = new ArrayList<>();
            for (String upload : server.received) {
                if (upload.startsWith("/android/v3/daily\n")) {
                    daily.add(upload.substring(upload.indexOf('\n') + 1));
                }
            }
            assertEquals("daily reports received: " + server.received, 1, daily.size());
            JSONObject report = new JSONObject(daily.get(0));
            assertTrue(daily.get(0), report.has("device_id_time") && report.getJSONArray("sending") != null);
            assertEquals(1, dailyRows("[200]"));

            // the next alarm within the hour sends nothing
            fireDailyAlarm(application);
            Thread.sleep(2_000);
            assertEquals(1, dailyRows("%"));
        } finally {
            server.stop();
        }
    }

    /** The alarm of the "daily" routine, handed on as the job service does. */
    private static void fireDailyAlarm(Application application) {
        JobScheduler jobs = (JobScheduler) application.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        new PeriodicReceiver().onReceive(application, new Intent().putExtra(PeriodicReceiver.EXTRAS_ROUTINE_NAME, "daily"));
        Bundle extras = null;
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(RoutineManagerJobService.class.getName())) {
                extras = job.getTransientExtras();
            }
        }
        assertNotNull("the alarm hands the routine to the job service", extras);
        AppContext.handleRoutineAction(extras, RoutineManager.Holder.instance);
    }

    private static long dailyRows(String responseCodes) {
        StatsDatabase.getInstance();
        return DatabaseUtils.queryNumEntries(StatsDatabase.database, "sending",
                "SCHEDULE = 'DAILY' and RESPONSE_CODES like ?", new String[]{responseCodes});
    }
}

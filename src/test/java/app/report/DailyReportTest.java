package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppContext;
import d.c.a.n.device.DeviceInfo;
import app.routine.RoutinePlanTest;
import stubs.SpeedTestStandIn;

/**
 * When the "daily" routine's alarm fires, the daily report (plain JSON signed with the client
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
            DeviceInfo.getInstance().setRunSpeed(2);
            server.clientSecret = ReportUploadTest.initWithTheAppsKey(application, server).clientSecret;

            RoutinePlanTest.runDueRoutine(application, "daily");
            long end = System.currentTimeMillis() + 20_000;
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
            RoutinePlanTest.runDueRoutine(application, "daily");
            Thread.sleep(2_000);
            assertEquals(1, dailyRows("%"));
        } finally {
            server.stop();
        }
    }

    private static long dailyRows(String responseCodes) {
        StatsDatabase.getInstance();
        return DatabaseUtils.queryNumEntries(StatsDatabase.database, "sending",
                "SCHEDULE = 'DAILY' and RESPONSE_CODES like ?", new String[]{responseCodes});
    }
}

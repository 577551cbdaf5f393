package app.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.routine.scheduler.RoutineDatabase;
import app.routine.scheduler.RoutineManager;
import app.routine.scheduler.RoutineServiceParams;
import app.util2.AppContext;
import d.c.a.n.device.DeviceInfo;
import app.report.ReportUploadTest;
import stubs.SpeedTestStandIn;

/**
 * With the stored config a day old, the next routine call downloads {api}/config/back,
 * stores it as default_config.json and applies it, so the served period becomes the routine's.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void aDownloadedConfigChangesTheRoutinePeriod() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AppContext.appContext = application;
        SpeedTestStandIn server = SpeedTestStandIn.start();
        server.backgroundConfig = "{\"core_enabled\":true,\"core_delay_standard\":1000,\"core_period_standard\":120000}";
        try {
            application.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                    .putLong("config_download_time", 0L).commit();
            ReportUploadTest.initWithTheAppsKey(application, server);
            DeviceInfo.getInstance().setRunSpeed(2);

            RoutineServiceParams.Builder builder = new RoutineServiceParams.Builder("ACTION_INIT_SDK");
            builder.sdkMethod = 2;
            AppContext.handleRoutineAction(AppContext.toRoutineExtras(builder.build()), RoutineManager.Holder.instance);
            long period = -1;
            long end = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < end && period != 120000) {
                Thread.sleep(100);
                Cursor cursor = RoutineDatabase.getInstance().getDatabase()
                        .rawQuery("select PDC_PERIOD from routines where NAME = ?", new String[]{"cells"});
                period = cursor.moveToFirst() ? cursor.getLong(0) : -1;
                cursor.close();
            }
            assertEquals(120000, period);
            assertEquals(1, server.configRequests);
            String stored = new String(Files.readAllBytes(new File(application.getFilesDir(), "default_config.json").toPath()), "UTF-8");
            assertTrue(stored, stored.contains("\"core_period_standard\":120000"));
        } finally {
            server.stop();
        }
    }
}

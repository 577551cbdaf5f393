package app.speedroutine;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.config2.AppConfig;
import app.measurement.MeasurementInstruction;
import app.measurement.SpeedDatabase;
import app.measurement.SpeedTest;
import app.util2.AppContext;
import stubs.SpeedTestStandIn;

/** A background speed routine measures against the configured servers and stores its row. */
@RunWith(RobolectricTestRunner.class)
public class SpeedRoutineTest {

    @Test
    public void theSpeedRoutineStoresItsRow() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AppContext.appContext = application;
        SpeedTestStandIn server = SpeedTestStandIn.start();
        try {
            AppConfig.getInstance().config.parseConfig(server.configJson());
            SpeedTest test = new SpeedTest();
            test.perform(new MeasurementInstruction("speeds", test, true));

            SpeedDatabase.getInstance();
            SQLiteDatabase db = SpeedDatabase.database;
            double download = 0;
            long end = System.currentTimeMillis() + 40_000;
            while (System.currentTimeMillis() < end && download <= 0) {
                // Robolectric's SystemClock stands still: move it on with the real time
                Thread.sleep(200);
                ShadowSystemClock.advanceBy(Duration.ofMillis(200));
                Cursor cursor = db.rawQuery("select SP_DL_SPEED from speed where name = ?", new String[]{"speeds"});
                download = cursor.moveToFirst() ? cursor.getDouble(0) : 0;
                cursor.close();
            }
            assertTrue("download speed " + download, download > 0);
            assertTrue(server.bytesReceived.get() > 0);
        } finally {
            server.stop();
        }
    }
}

package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.speedtest.core.result.PerformanceConfigLoader;
import app.speedtest.core.result.PerformanceRequirement;
import app.speedtest.core.result.Rating;
import app.speedtest.database.ChoiceRecordDao;
import app.speedtest2.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/** Rules the history, map and app screens rest on: the stored-result queries and the ratings. */
@RunWith(RobolectricTestRunner.class)
public class ScreensRulesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Rule
    public final ExternalResource database = ScreensTestRows.freshDatabase();

    @Test
    public void statQueriesCountPlacesMobileShareAndPickBestWorst() {
        ChoiceRecordDao dao = SpeedTestDatabase.getInstance(context).choiceRecordDao();
        // 10.011 and 10.019 fall in the same 1/50 degree cell, 11.0 in another
        ScreensTestRows.store(dao, "a", 1000, 0, 10.011, 20.0, 5000, 900, 40);
        ScreensTestRows.store(dao, "b", 2000, 1, 10.019, 20.0, 9000, 1000, 30);
        ScreensTestRows.store(dao, "c", 3000, 1, 11.0, 20.0, 100, 50, 90);

        assertEquals(3, dao.getCount());
        assertEquals(2, dao.countDistinctLocations());
        assertEquals(1, dao.countWithConnectionTypeZero());
        assertEquals("b", dao.getFastest().name);
        assertEquals("c", dao.getSlowest().name);
        assertEquals("c", dao.getLatest().name);
        // strictly newer, newest first
        assertEquals(2, dao.getNewerThan(1000).size());
        assertEquals("c", dao.getNewerThan(1000).get(0).name);
        assertEquals(1000, dao.getFirstTime());
    }

    @Test
    public void bundledCatalogueRatesAgainstTheMergedThresholds() {
        PerformanceConfigLoader loader = new PerformanceConfigLoader(context);
        loader.ensureLoaded();
        PerformanceRequirement best = loader.overallRequirements.getRequirement(Rating.AWESOME);
        SpeedTestResult fast = new SpeedTestResult();
        fast.downloadSpeedTrimmed = best.minDownload + 1;
        fast.uploadSpeedTrimmed = best.minUpload + 1;
        fast.minMedianLatency = best.maxLatency - 1;
        assertEquals(Rating.AWESOME, loader.rateResult(fast));
        fast.downloadSpeedTrimmed = best.minDownload;
        assertEquals(Rating.VERY_GOOD, loader.rateResult(fast));
    }

    @Test
    public void upgradeFromTheLegacySpeedTableCopiesTheRows() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("speed_frontend"), null);
        old.execSQL("CREATE TABLE speed (KEY_USER_CHOSEN_NAME TEXT, NETWORK_CONNECTION_TYPE INTEGER, WF_SSID TEXT, TIME INTEGER,"
                + " LATITUDE REAL, LONGITUDE REAL, NETWORK_NAME TEXT, NETWORK_NAME_SIM TEXT, SP_HTTP_LAT_0_MEDIAN INTEGER,"
                + " SP_HTTP_LAT_1_MEDIAN INTEGER, SP_HTTP_LAT_2_MEDIAN INTEGER, SP_HTTP_LAT_3_MEDIAN INTEGER, SP_HTTP_LAT_4_MEDIAN INTEGER,"
                + " SP_DL_SPEED_TRIMMED INTEGER, SP_UL_MONITOR_TYPE INTEGER, SP_UL_SPEED_TRIMMED INTEGER, SP_UL_SPEED_TRIMMED_BUFF INTEGER,"
                + " PUBLIC_IP TEXT, WF_IP INTEGER, KEY_APP_PERFORMANCE TEXT)");
        old.execSQL("INSERT INTO speed VALUES (NULL, 1, 'home', 5000, 1.5, 2.5, 'op', 'sim', 50, 40, 60, 70, 45, 8000, 2, 700, 650,"
                + " '1.2.3.4', ?, NULL)", new Object[] {0x0101A8C0L});
        old.setVersion(3035000);
        old.close();

        ChoiceRecordDao dao = SpeedTestDatabase.getInstance(context).choiceRecordDao();
        SpeedTestResult row = dao.getLatest();
        assertEquals("home", row.name);
        assertEquals(40, row.minMedianLatency);
        assertEquals(8000, row.downloadSpeedTrimmed);
        assertEquals(650, row.uploadSpeedTrimmed);
        assertEquals("192.168.1.1", row.internalIp);
        assertNull(SpeedTestDatabase.getInstance(context).appChoiceDao().textAndChoiceSync("Music"));
    }
}

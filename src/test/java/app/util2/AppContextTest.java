package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.cache.store.MetricField;
import app.cell.scan.TimeFixedLocation;
import app.net.CellularType;
import app.net.MobileGeneration;
import app.permission.PermissionHelper;
import okhttp3.OkHttpClient;

/** The AppContext facade's storage, network-type, location and permission rules. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    /** Columns of a test table: name, type, version the column was added in. */
    enum Col implements MetricField {
        A(String.class, 10), B(Integer.class, 20), C(Boolean.class, 30);
        final Class type; final int version;
        Col(Class type, int version) { this.type = type; this.version = version; }
        @Override public String getName() { return name().toLowerCase(); }
        @Override public Class getType() { return type; }
        @Override public int getVersionAdded() { return version; }
    }

    @Test
    public void schemaHelpersBuildCreateAndUpgradeColumns() {
        assertEquals("a TEXT,b INTEGER,c NUMERIC", AppContext.columnDefinitions(Col.values()));
        // Only columns added after the old version and up to the new one are altered in.
        assertEquals(Arrays.asList("alter table t add column b INTEGER", "alter table t add column c NUMERIC"),
                AppContext.buildAlterStatements(30, 10, "t", Col.values()));
        assertTrue(AppContext.buildAlterStatements(30, 30, "t", Col.values()).isEmpty());
    }

    @Test
    public void putValueStoresNullAsEmptyTextAndKeepsNumbers() {
        ContentValues values = new ContentValues();
        AppContext.putValue(values, "n", null);
        AppContext.putValue(values, "i", 5);
        AppContext.putValue(values, "o", Col.B);
        assertEquals("", values.get("n"));
        assertEquals(5, values.get("i"));
        assertEquals("B", values.get("o"));
    }

    @Test
    public void trimTableKeepsTheNewestHalfOfTheLimit() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table t (_id INTEGER PRIMARY KEY AUTOINCREMENT, v TEXT)");
        for (int i = 0; i < 12; i++) db.execSQL("insert into t (v) values ('x')");
        AppContext.trimTable(() -> db, "t", 10);
        Cursor c = db.rawQuery("select min(_id), count(*) from t", null);
        c.moveToFirst();
        assertEquals(8, c.getInt(0));
        assertEquals(5, c.getInt(1));
        c.close();
        // At or under the limit nothing is removed.
        AppContext.trimTable(() -> db, "t", 10);
        assertEquals(5, db.compileStatement("select count(*) from t").simpleQueryForLong());
    }

    @Test
    public void networkTypesMapToGenerationsAndFamilies() {
        assertEquals(MobileGeneration.FOUR_G, AppContext.toNetworkTypeP(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(MobileGeneration.TWO_G_P, AppContext.toRadioTechnology(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(MobileGeneration.THREE_G_P, AppContext.toNetworkTypeP(TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals(CellularType.WCDMA, AppContext.toNetworkTypeFamily(TelephonyManager.NETWORK_TYPE_HSDPA));
        assertEquals(CellularType.EVDO, AppContext.toNetworkTypeFamily(TelephonyManager.NETWORK_TYPE_EVDO_A));
        assertEquals(app.net.NetworkGeneration.IWLAN, AppContext.toNetworkGeneration(18));
        assertEquals("HSPAP", AppContext.networkTypeName(15));
        assertEquals(0, AppContext.statusCodeCategory(404));
        assertEquals(1, AppContext.statusCodeCategory(500));
    }

    @Test
    public void locationIsRecentOnlyWithinTheAgeLimit() {
        SystemClock.setCurrentTimeMillis(100_000L);
        TimeFixedLocation fix = new TimeFixedLocation("gps");
        fix.mElapsedRealTimeMillis = SystemClock.elapsedRealtime() - 5000L;
        assertFalse(AppContext.isRecentLocation(fix, 5000L));
        assertTrue(AppContext.isRecentLocation(fix, 5001L));
        assertFalse(AppContext.isRecentLocation(null, 5000L));
        // a fix stamped ahead of the clock is not recent either
        fix.mElapsedRealTimeMillis = SystemClock.elapsedRealtime() + 1000L;
        assertFalse(AppContext.isRecentLocation(fix, 5000L));
    }

    @Test
    public void sharedHttpClientUsesTwentySecondTimeoutsWithoutRetry() {
        OkHttpClient client = AppContext.getHttpClient();
        assertEquals(TimeUnit.SECONDS.toMillis(20), client.connectTimeoutMillis());
        assertEquals(TimeUnit.SECONDS.toMillis(20), client.readTimeoutMillis());
        assertFalse(client.retryOnConnectionFailure());
        assertTrue(client == AppContext.getHttpClient());
    }

    @Test
    public void settingsQueryWithoutContextGivesEmptyText() {
        assertEquals("", AppContext.queryStringSetting(null, "api_key"));
    }

    @Test
    public void permissionHelperChecksAgainstTheAppContext() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.appContext = app;
        PermissionHelper helper = new PermissionHelper();
        assertFalse(helper.hasLocation());
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse alone counts as location, but not as fine location.
        assertTrue(helper.hasLocation());
        assertFalse(helper.hasFineLocation());
        assertFalse(helper.hasPhoneState());
    }
}

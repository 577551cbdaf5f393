package telephonyrecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import app.cache.ClientProvider;
import app.cell.scan.SubscriptionRecord;
import app.telemetry.storage.DeviceInfo;
import app.telemetry.storage.TelephonyAccess;
import app.util2.AppContext;
import com.metrics.sdk.core.client.cell.LteCellRecord;
import com.metrics.sdk.core.client.store.CacheEntry;

/** Subscription measurement (J19), cell JSON of CELLS_INFO and the MCC/MNC reference (J5). */
@RunWith(RobolectricTestRunner.class)
public class TelephonyRecordsTest {
    private Application app;
    private TelephonyManager tm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.appContext = app;
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void subscriptionMeasurementListsActiveSims() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionManager sm = app.getSystemService(SubscriptionManager.class);
        shadowOf(sm).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("310").setMnc("030").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("208").setMnc("01").buildSubscriptionInfo());

        ContentValues cv = new SubscriptionRecord(DeviceInfo.PROVIDER, tm).toContentValues(new ContentValues());

        assertEquals(2, (int) cv.getAsInteger("SB_ACTIVE_COUNT"));
        assertEquals("[\"310030\",\"20801\"]", cv.getAsString("SB_MCCMNC_LIST"));
    }

    @Test
    public void subscriptionsNeedPhoneStatePermission() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionManager sm = app.getSystemService(SubscriptionManager.class);
        shadowOf(sm).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("310").setMnc("030").buildSubscriptionInfo());

        ContentValues cv = new SubscriptionRecord(DeviceInfo.PROVIDER, tm).toContentValues(new ContentValues());

        assertEquals(0, (int) cv.getAsInteger("SB_ACTIVE_COUNT"));
        assertEquals("", cv.getAsString("SB_MCCMNC_LIST"));
    }

    @Test
    public void lteCellIsWrittenAsJson() throws Exception {
        JSONObject json = new LteCellRecord(CellInfoLteBuilder.newBuilder()
                .setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc("310").setMnc("260").setCi(12345).setPci(7).setTac(99).setEarfcn(5230).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder()
                        .setRsrp(-95).setRsrq(-10).setRssnr(12).setTimingAdvance(3).build())
                .build(), ClientProvider.getInstance()).json;

        assertEquals("LTE", json.getString("CN_TYPE"));
        assertTrue(json.getBoolean("CN_REGISTERED"));
        assertEquals(12345, json.getInt("CN_LTE_CI"));
        assertEquals(310, json.getInt("CN_LTE_MCC"));
        assertEquals(5230, json.getInt("CN_LTE_EARFCN"));
        assertEquals(-10, json.getInt("CN_LTE_RSRQ"));
    }

    @Test
    public void cacheEntrySplitsNetworkOperator() {
        TelephonyAccess access = (TelephonyAccess) DeviceInfo.PROVIDER;
        shadowOf(tm).setNetworkOperator("310260");
        CacheEntry entry = access.lookupCacheEntry(app, tm);
        assertEquals(310, entry.first);
        assertEquals(260, entry.second);

        shadowOf(tm).setNetworkOperator("");
        assertNull(access.lookupCacheEntry(app, tm));
    }
}

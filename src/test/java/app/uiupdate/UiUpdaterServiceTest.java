package app.uiupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.util2.AppContext;
import com.raltatia.datacollection.internal.UiUpdaterService;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

/** A bound client gets the live cell and Wi-Fi fields the service reads from the phone. */
@RunWith(RobolectricTestRunner.class)
public class UiUpdaterServiceTest {
    private static final String SERVICE = "com.raltatia.datacollection.internal.IUiUpdateInterface";

    @Test
    public void aBoundClientReceivesLiveCellAndWifiFields() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.appContext = app;
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Operator One");
        shadowOf(tm).setNetworkOperator("23410");
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ServiceState serviceState = new ServiceState();
        serviceState.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(tm).setServiceState(serviceState);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("HomeNet");
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByAddress(new byte[]{10, 0, 0, 7}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        // The client's callback: reads each oneway onUiUpdate the way its own Stub would.
        BlockingQueue<UiFieldsForOs> pushed = new ArrayBlockingQueue<>(100);
        Binder callback = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
                if (code == 1 && data.readInt() != 0) {
                    pushed.offer(UiFieldsForOs.CREATOR.createFromParcel(data));
                }
                return true;
            }
        };

        UiUpdaterService service = Robolectric.setupService(UiUpdaterService.class);
        IBinder binder = service.onBind(new Intent(app, UiUpdaterService.class));
        transact(binder, 3, callback);
        transact(binder, 1, null);

        UiFieldsForOs fields = pushed.poll(20, TimeUnit.SECONDS);
        transact(binder, 2, null);
        service.onDestroy();

        assertNotNull("no update pushed", fields);
        assertEquals("Operator One", fields.getNetworkName());
        assertEquals("23410", fields.getNetworkId());
        assertEquals(234, fields.getMcc());
        assertEquals("\"HomeNet\"", fields.getWifiSsid());
        assertEquals(7 << 24 | 10, fields.getWifiIp());
        assertEquals("LTE", fields.getNetworkTypeDetailed());
    }

    private static void transact(IBinder binder, int code, IBinder callback) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(SERVICE);
        if (callback != null) {
            data.writeStrongBinder(callback);
        }
        binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
    }
}

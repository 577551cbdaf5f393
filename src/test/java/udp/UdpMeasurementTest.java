package udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import app.cache.store.NetworkMonitor;
import app.network.DefaultTaskRunner;
import app.permission.PermissionHelper;
import app.sdk.measure.core.base.net.udp.UdpTest;
import app.config2.AppConfig;
import app.measurement.MeasurementInstruction;
import app.telemetry.storage.IpPreferences;
import app.util2.AppContext;
import app.util3.DisplayUtils;
import d.c.a.n.device.DeviceInfo;
import d.c.a.n.udptest.UdpTestInstruction;
import d.c.a.n.udptest.UdpMeasurement;
import sdk.core.engine.common.api.test.udp.UdpCore;
import sdk.core.engine.common.api.test.udp.UdpResult;
import stubs.SpeedTestStandIn;
import stubs.UdpEchoStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UDP echo test (job 18) against the echo stand-in, and its timeout when echoes are lost. */
@RunWith(RobolectricTestRunner.class)
public class UdpMeasurementTest {

    private static UdpMeasurement measurement(int port, int packets, int echoFactor, long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.appContext = app;
        JSONObject json = new JSONObject()
                .put("test_name", "loopback").put("host", "127.0.0.1").put("remote_port", port)
                .put("packet_count", packets).put("payload_size", 40).put("target_send_kbps", 0)
                .put("echo_factor", echoFactor).put("timeout_ms", timeoutMs);
        UdpTest config = new UdpTest(json, true);
        UdpCore core = new UdpCore(
                new DefaultTaskRunner((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)),
                new NetworkMonitor(app, PermissionHelper.PermissionRegistry.INSTANCE), config);
        return new UdpMeasurement(core);
    }

    @Test
    public void everyPacketAndEveryEchoIsTimed() throws Exception {
        UdpEchoStandIn server = UdpEchoStandIn.start(2, 100);
        try {
            UdpMeasurement measurement = measurement(server.port(), 5, 2, 5000);
            measurement.perform(null);
            UdpResult result = measurement.result.udpResult;
            assertEquals(5, server.received());
            assertEquals(5, result.sentTimes.split(",").length);
            assertEquals(10, result.receivedTimes.split(",").length);
            assertFalse(result.sentTimes.contains("-1"));
            assertFalse(result.receivedTimes.contains("-1"));
            assertEquals("200,400", result.traffic);
            assertEquals("127.0.0.1", result.ip);
            assertTrue(result.events.contains("START"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void lostEchoesStayMinusOneAfterTheTimeout() throws Exception {
        // The stand-in answers only the first 2 packets, so the run ends by its timeout.
        UdpEchoStandIn server = UdpEchoStandIn.start(1, 2);
        try {
            UdpMeasurement measurement = measurement(server.port(), 4, 1, 1000);
            measurement.perform(null);
            UdpResult result = measurement.result.udpResult;
            String[] received = result.receivedTimes.split(",");
            assertFalse(received[0].equals("-1"));
            assertEquals("-1", received[3]);
            assertTrue(result.events.contains("TIMEOUT"));
        } finally {
            server.stop();
        }
    }

    /** Job 18 from its instruction: the test's udp row is stored and sent, signed, to {data}/android/v3/udp. */
    @Test
    public void theUdpTestIsStoredAndSent() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AppContext.appContext = application;
        // two echoes are lost, so the test ends by its timeout, after the core measurement it joins
        UdpEchoStandIn echo = UdpEchoStandIn.start(1, 3);
        SpeedTestStandIn results = SpeedTestStandIn.start();
        try {
            application.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                    .putString("endpoint_override", results.baseUrl()).commit();
            // the app's own key, as the consent screen hands it to the SDK
            DisplayUtils.initDataCollection(application, false);
            long end = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < end
                    && app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE).hmac == null) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            results.hmacKey = app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE).hmac;
            DeviceInfo.getInstance().setRunSpeed(2);
            AppConfig.getInstance().config.parseConfig("{\"content\":{\"config\":{\"udp\":{\"tests\":[{\"test_name\":\"loopback\","
                    + "\"host\":\"127.0.0.1\",\"remote_port\":" + echo.port() + ",\"packet_count\":5,\"payload_size\":40,"
                    + "\"echo_factor\":1,\"timeout_ms\":3000}]}}}}");

            UdpTestInstruction test = new UdpTestInstruction();
            test.perform(new MeasurementInstruction("udp", test, true));
            end = System.currentTimeMillis() + 30_000;
            while (System.currentTimeMillis() < end && results.received.isEmpty()) {
                Thread.sleep(100);
            }
            assertEquals(1, results.received.size());
            String upload = results.received.get(0);
            assertTrue(upload, upload.startsWith("/android/v3/udp\n") && upload.contains("loopback"));
        } finally {
            results.stop();
            echo.stop();
        }
    }
}

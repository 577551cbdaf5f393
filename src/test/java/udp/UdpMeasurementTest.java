package udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import app.cache.store.NetworkMonitor;
import app.network.DefaultTaskRunner;
import app.permission.PermissionHelper;
import app.sdk.measure.core.base.net.udp.UdpTest;
import app.util2.AppContext;
import d.c.a.n.udptest.UdpMeasurement;
import sdk.core.engine.common.api.test.udp.UdpCore;
import sdk.core.engine.common.api.test.udp.UdpResult;
import stubs.UdpEchoStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UDP echo test against the echo stand-in, and its timeout when echoes are lost. */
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
}

package udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import app.config2.AppConfig;
import app.measurement.MeasurementInstruction;
import app.util2.AppContext;
import d.c.a.n.device.DeviceInfo;
import d.c.a.n.udptest.UdpTestInstruction;
import app.report.ReportUploadTest;
import stubs.SpeedTestStandIn;
import stubs.UdpEchoStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UDP echo test as the routine SDK runs it, with its upload. */
@RunWith(RobolectricTestRunner.class)
public class UdpUploadTest {

    /** Run from its instruction, the test's udp row is stored and sent, signed, to {data}/android/v3/udp. */
    @Test
    public void theUdpTestIsStoredAndSent() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AppContext.appContext = application;
        // two echoes are lost, so the test ends by its timeout, after the core measurement it joins
        UdpEchoStandIn echo = UdpEchoStandIn.start(1, 3);
        SpeedTestStandIn results = SpeedTestStandIn.start();
        try {
            ReportUploadTest.initWithTheAppsKey(application, results);
            DeviceInfo.getInstance().setRunSpeed(2);
            AppConfig.getInstance().config.parseConfig("{\"content\":{\"config\":{\"udp\":{\"tests\":[{\"test_name\":\"loopback\","
                    + "\"host\":\"127.0.0.1\",\"remote_port\":" + echo.port() + ",\"packet_count\":5,\"payload_size\":40,"
                    + "\"echo_factor\":1,\"timeout_ms\":3000}]}}}}");

            UdpTestInstruction test = new UdpTestInstruction();
            test.perform(new MeasurementInstruction("udp", test, true));
            long end = System.currentTimeMillis() + 30_000;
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

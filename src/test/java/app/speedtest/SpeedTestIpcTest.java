package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.speedtest.ipc.SpeedTestCallback;
import app.speedtest.ipc.SpeedTestInterface;
import app.speedtest.ipc.SpeedTestResult;
import d.c.a.n.speedtest.TestState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speed-test service contract over Binder: start request, results with state, error codes. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestIpcTest {
    private final Object[] received = new Object[3];

    private final SpeedTestCallback.Stub client = new SpeedTestCallback.Stub() {
        @Override
        public void onResult(SpeedTestResult result, TestState state) {
            received[0] = result;
            received[1] = state;
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int errorCode) {
            received[2] = errorCode;
        }
    };

    @Test
    public void startRequestResultsAndErrorsCrossTheBinder() throws Exception {
        // The service side answers a start request through the callback binder it was given.
        SpeedTestInterface.Stub service = new SpeedTestInterface.Stub() {
            @Override
            public void startTest(boolean saveToDb, SpeedTestCallback callback) throws android.os.RemoteException {
                if (!saveToDb) {
                    callback.onError(2);
                    return;
                }
                SpeedTestResult result = new SpeedTestResult();
                result.downloadSpeed = 48000;
                result.trimmedUploadSpeed = 9100;
                result.minMedianLatency = 23;
                result.networkName = "operator";
                result.uploadThreadCount = 4;
                result.uploadTestDuration = 10000;
                TestState.reset();
                TestState.UL_PREPARING.setDidError();
                callback.onResult(result, TestState.UL_PREPARING);
            }
        };
        SpeedTestInterface proxy = new SpeedTestInterface.Stub.Proxy(service);

        proxy.startTest(false, new SpeedTestCallback.Stub.Proxy(client));
        assertEquals(2, received[2]);

        proxy.startTest(true, new SpeedTestCallback.Stub.Proxy(client));
        SpeedTestResult result = (SpeedTestResult) received[0];
        assertEquals(48000, result.downloadSpeed);
        assertEquals(9100, result.trimmedUploadSpeed);
        assertEquals(23, result.minMedianLatency);
        assertEquals("operator", result.networkName);
        assertEquals(4, result.uploadThreadCount);
        assertEquals(10000, result.uploadTestDuration);
        assertEquals(TestState.UL_PREPARING, received[1]);
        assertTrue(((TestState) received[1]).errorHasOccurred());
    }
}

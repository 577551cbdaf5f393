/*
 * Binds to the speed test service and exposes it as a SpeedTestInterface. It passes no
 * ServiceCallback, so the base class only stores the service on connect. It also holds
 * speedTestCallback, a binder stub built in an instance initializer. The stub relays progress,
 * error and result calls to whichever SpeedTestListener is in listener at the moment of each call.
 * This class never hands the stub to the service itself, and with listener null every event is
 * dropped.
 */
package app.service;

import android.os.IBinder;

import com.raltatia.datacollection.internal.SpeedTestService;

import d.c.a.n.speedtest.TestState;

import app.speedtest.ipc.SpeedTestCallback;
import app.speedtest.ipc.SpeedTestInterface;
import app.speedtest.ipc.SpeedTestResult;

public class SpeedTestConnection extends ServiceConnectionHandler<SpeedTestInterface> {

    /**
     * Read on every callback, so it can be swapped or cleared at any time; null makes the stub
     * ignore events.
     */
    public SpeedTestListener listener;

    @Override public Class serviceClass() {
        return SpeedTestService.class;
    }

    @Override public SpeedTestInterface wrapBinder(IBinder binder) {
        // asInterface returns the local object when the binder lives in this process and a proxy
        // otherwise.
        return SpeedTestInterface.Stub.asInterface(binder);
    }

    public interface SpeedTestListener {
        void onProgress(int progress);
        void onResult(TestState state, SpeedTestResult result);
        void onError(int errorCode);
    }

    public SpeedTestConnection() {
        // No callback, so the base onServiceConnected skips the thread-count step.
        super(null);
    }

    public SpeedTestCallback speedTestCallback;

    {
         // The instance initializer runs right after the super call, so the stub exists as soon as
         // the object is constructed.
         speedTestCallback = new SpeedTestCallback.Stub() {
            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }

            @Override
            public void onResult(SpeedTestResult result, TestState state) {
                String s = "onSpeedProgress() called with: speedTestResult = [" + result + "], speedTestState = [" + state + "]";

                if (listener != null) {
                    // Arguments are swapped here: the stub receives result then state, the
                    // listener takes state then result.
                    listener.onResult(state, result);
                }
            }
        };
    }

}

/*
 * Bound service that runs a manual speed test for a client through the SpeedTestInterface binder.
 * onCreate sets the DeviceState context and then fills its cache. Each startTest call runs
 * PermissionChecks against AppContext.appContext and AppConfig; if that fails, the client's
 * callback gets the error code and no test runs. Otherwise a SpeedTest is built with the settings
 * in AppConfig and a handler that sends results back to the callback.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import app.util2.AppContext;
import app.config2.AppConfig;
import app.config2.CheckResult;
import app.config2.PermissionChecks;
import app.speedtest.ipc.SpeedTestCallback;
import app.speedtest.ipc.SpeedTestCallbackHolder;
import app.speedtest.ipc.SpeedTestInterface;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import app.measurement.UiResultHandler;
import app.measurement.SpeedTest;
import app.telemetry.storage.DeviceState;
import app.telemetry.storage.IpPreferences;
import app.speed.sdk.engine.core.config.TestConfig;

public class SpeedTestService extends Service {
    public SpeedTestInterface.Stub speedTestBinder = new SpeedTestInterface.Stub() {
        @Override
        public void startTest(boolean saveToDb, SpeedTestCallback callback) {
            performSpeedTest(saveToDb, callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // initCache reads the settings through AppContext.appContext, so it is set first.
        DeviceState.setContext(getApplicationContext());
        DeviceState.initCache(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The string is discarded; every intent gets the same binder.
        AppContext.intentToString(intent);

        return speedTestBinder;
    }


    private void performSpeedTest(boolean saveToDb, SpeedTestCallback speedTestCallback) {
        String message = "performSpeedTest() called with: "
                + "speedTestCallback = [" + speedTestCallback + "]";
        CheckResult result = PermissionChecks.Holder.INSTANCE.check(AppContext.appContext, AppConfig.getInstance());

        // Success is judged for the state reported by IpPreferences.AppContextProvider, not by the
        // result alone.
        if (result.statusFor(IpPreferences.AppContextProvider.INSTANCE.getState()) != CheckResult.Status.SUCCESS) {
            try {
                // A failed delivery to the client is dropped and the method returns anyway.
                speedTestCallback.onError(result.errorCode);
            } catch (RemoteException e) {
                // we don't care about this exception
            }
            return;
        }

        // Tagged "manual" with type SPEED; saveToDb is passed through from the client unchanged.
        MeasurementInstruction testInstruction = new MeasurementInstruction("manual",
                MeasurementType.SPEED, saveToDb);

        SpeedTest test = new SpeedTest();
        // Results reach the caller through the holder, which also holds this service.
        test.listener = new UiResultHandler(new SpeedTestCallbackHolder(this, speedTestCallback));
        // Read from AppConfig on each call, so a later settings change applies to the next test.
        TestConfig config = AppConfig.getInstance().testSettings;
        test.config = config;
        test.perform(testInstruction);
    }
}

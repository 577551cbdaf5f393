/*
 * Bound service that exposes control calls to a client. setEnabled stores the flag in
 * AppContext.autoExport and persists it in the "oscontribution" shared preferences.
 * setThreadCount, cancel and stopTest each call AppContext.ensureInitialisedAndSchedule, with the
 * given count, DeviceInfo's run speed or 0, and ignore SdkNotInitialisedException. getStatus
 * returns DeviceInfo's COLLECTION_SPEED entry.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;

import app.util2.AppContext;
import app.speedtest.ipc.SynchronousInterface;
import d.c.a.n.device.DeviceInfo;
import app.telemetry.storage.DeviceState;

public class SynchronousService extends Service {
    public SynchronousInterface.Stub synchronousBinder = new SynchronousInterface.Stub() {
        @Override
        public void setEnabled(boolean enabled) {
            // Sets the shared AppContext.appContext before the next lines use it to open
            // preferences.
            AppContext.appContext = SynchronousService.this.getApplicationContext();
            Boolean autoExport = AppContext.autoExport = enabled;
            // Mode 0 is Context.MODE_PRIVATE; apply writes to disk in the background, so the
            // in-memory flag is current before the file is.
            AppContext.appContext.getSharedPreferences("oscontribution", 0).edit().putBoolean("autoExport", autoExport).apply();
        }

        @Override
        public void setThreadCount(int threadCount) {
            try {
                AppContext.ensureInitialisedAndSchedule(SynchronousService.this.getApplicationContext(),
                        threadCount);
            } catch (SdkNotInitialisedException e) {
                // ignored
            }
        }

        @Override
        public String getStatus() {
            return DeviceInfo.getInstance().getInfo(DeviceInfo.DeviceInfoKey.COLLECTION_SPEED);
        }

        @Override
        public void cancel() {
            try {
                // Reschedules with DeviceInfo's current run speed instead of a client-supplied
                // count.
                AppContext.ensureInitialisedAndSchedule(SynchronousService.this.getApplicationContext(),
                        DeviceInfo.getInstance().getRunSpeed());
            } catch (SdkNotInitialisedException e) {
                // ignored
            }
        }

        @Override
        public void stopTest() {
            try {
                // Schedules with a count of 0; if the SDK is not initialised the client sees no
                // error.
                AppContext.ensureInitialisedAndSchedule(SynchronousService.this.getApplicationContext(), 0);
            } catch (SdkNotInitialisedException e) {
                // ignored
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceState.setContextFromService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return synchronousBinder;
    }
}

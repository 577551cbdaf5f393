/*
 * Bound service that relays UI field updates to remote callbacks. Its constructor creates a
 * LocationMeasurer and adds itself to that measurer's listeners, so update receives UiFieldsForOs
 * and forwards them to every callback in listeners. onDestroy detaches from and clears the
 * measurer's listeners, then calls startLocationSetup. Clients get an UpdateBinder that holds this
 * service.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

import app.speedtest.ipc.LocationMeasurer;
import app.speedtest.ipc.UiUpdateCallback;
import app.speedtest.ipc.UiUpdateInterfaceStub;
import app.ui.update.fields.UiUpdateListener;
import app.telemetry.storage.DeviceState;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UiUpdaterService extends Service implements UiUpdateListener {

    /**
     * Copy-on-write set: update iterates a snapshot, so callbacks can be added or removed during a
     * broadcast, and adding one twice keeps a single entry.
     */
    public final Set<UiUpdateCallback> listeners = new CopyOnWriteArraySet<>();
    public UiUpdateInterfaceStub uiBinder;
    public LocationMeasurer uiUpdater;

    public UiUpdaterService() {
        uiUpdater = new LocationMeasurer();
        String message = "addListener " + this;
        uiUpdater.listeners.add(this);
        // An anonymous subclass of UpdateBinder built around this service.
        uiBinder = new UpdateBinder(this) {
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceState.setContext(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        if (uiUpdater != null) {
            uiUpdater.listeners.remove(this);
            // clear() also removes any other listeners the measurer had, not just this service.
            uiUpdater.listeners.clear();
            uiUpdater.startLocationSetup();
        }
        super.onDestroy();
    }

    @Override
    public void update(UiFieldsForOs fields) {
        for (UiUpdateCallback listener : listeners) {

            try {
                // A callback that fails remotely is skipped and stays registered; the remaining
                // callbacks still get the update.
                listener.onUiUpdate(fields);
            } catch (RemoteException e) {
                // we don't care about remote exceptions
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return uiBinder;
    }

    /**
     * The binder handed to clients; UiUpdateInterfaceStub reaches the service through it.
     */
    public static class UpdateBinder extends UiUpdateInterfaceStub {
        public final UiUpdaterService service;

        public UpdateBinder(UiUpdaterService service) {
            this.service = service;
        }
    }
}

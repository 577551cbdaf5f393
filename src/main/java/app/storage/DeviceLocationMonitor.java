package app.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.model.LocationSettings;

/**
 * The device's location settings from the LocationManager. While listeners are registered, each
 * change of the location providers reads them anew and reaches the listeners.
 */
public final class DeviceLocationMonitor extends BroadcastReceiver implements TaskMonitor {
    private final Context context;
    private final LocationManager locationManager;
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();

    public DeviceLocationMonitor(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public LocationSettings getTask() {
        return new LocationSettings(locationManager.isLocationEnabled(),
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public void addListener(TaskListener listener) {
        if (listeners.isEmpty()) {
            context.registerReceiver(this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(TaskListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void refresh() {
        LocationSettings settings = getTask();
        for (TaskListener listener : listeners) listener.onTaskChanged(settings);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refresh();
    }
}

package app.routine.scheduler;

import android.content.Context;

import sdk.collection.core.config.AppConfig;
import sdk.collection.core.config.ConfigLoader;
import sdk.collection.core.config.ConfigParams;
import sdk.collection.core.config.ConfigRequest;
import d.c.a.n.device.DeviceInfo;
import sdk.collection.core.storage.ConfigStore;
import sdk.collection.core.util.IpPreferences;

/**
 * Before each task runs, this checks for a new config and reapplies the schedule if one was
 * loaded.
 */
public abstract class ContextTask implements Runnable {

    public Context context;

    public ContextTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        IpPreferences prefUtil = IpPreferences.AppContextProvider.instance;
        ConfigRequest request = new ConfigRequest(context, ConfigStore.load(prefUtil), new ConfigParams(), DeviceInfo.getInstance());
        // status 1 means a new configuration was loaded
        if (ConfigLoader.InstanceHolder.instance.loadConfig(context, request, AppConfig.getInstance(), IpPreferences.AppContextProvider.instance).status == 1) {
            // Reapplies the stored run speed, so the routines are rebuilt against the new
            // settings.
            int runSpeed = DeviceInfo.getInstance().getRunSpeed();
            ScheduleManager.InstanceHolder.instance.applyState(runSpeed);
        }
        // execute runs whether or not a new config was loaded.
        execute();
    }

    public abstract void execute();
}
